// Stand-in for CameraX's missing-use-case result (renamed resolution.RequiredUseCase).
package resolution;

import features.GroupFeature;

public final class RequiredUseCase {
    /** The use case kinds still needed, e.g. "PREVIEW or VIDEO_CAPTURE". */
    public final String required;
    public final GroupFeature feature;

    public RequiredUseCase(String required, GroupFeature feature) {
        this.required = required;
        this.feature = feature;
    }
}
