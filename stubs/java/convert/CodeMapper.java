// Plain stand-in for a library mapping from items to codes (renamed convert.CodeMapper): only the
// members this project calls. The mapping is not shown by the callers, so every item maps to 0.
package convert;

import model.SourceItem;

public final class CodeMapper {
    public static int codeOf(SourceItem item) {
        return 0;
    }
}
