// Stand-in for CameraX's resolved feature group result (renamed resolution.Resolved).
package resolution;

import usecases.FeatureCombination;

public final class Resolved implements ResolveResult {
    public final FeatureCombination combination;

    public Resolved(FeatureCombination combination) {
        this.combination = combination;
    }
}
