// Stand-in for the camera library's codec table builder (renamed app.tasks.CodecRule): only the members this project calls.
// It fills the map of one output key (0 or 1) with each MIME type and the profiles it supports.
package app.tasks;

import java.util.List;
import java.util.Map;

public final class CodecRule {
    public final int key;
    private final Map<String, List<?>> profilesByMime;

    public CodecRule(int key, Map profilesByMime) {
        this.key = key;
        this.profilesByMime = profilesByMime;
    }

    public void register(List<String> mimeTypes, List<?> profiles) {
        for (String mimeType : mimeTypes) {
            profilesByMime.put(mimeType, profiles);
        }
    }
}
