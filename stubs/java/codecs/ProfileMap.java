// Stand-in for the camera library's codec profile table (renamed codecs.ProfileMap): only the members this project calls.
// It holds output key -> (MIME type -> profiles).
package codecs;

import java.util.List;
import java.util.Map;

public final class ProfileMap {
    public final Map<Integer, Map<String, List<?>>> byKey;

    public ProfileMap(Map byKey) {
        this.byKey = byKey;
    }
}
