// Stand-in for CameraX's session configuration (renamed sessionconfig.SessionRequest): only the members this
// project calls.
package sessionconfig;

import java.util.List;
import java.util.Set;

public class SessionRequest {
    /** Features (features.GroupFeature) the session must have. */
    public final Set<Object> requiredFeatures;
    public final List<Object> useCases;

    public SessionRequest(Set<Object> requiredFeatures, List<Object> useCases) {
        this.requiredFeatures = requiredFeatures;
        this.useCases = useCases;
    }
}
