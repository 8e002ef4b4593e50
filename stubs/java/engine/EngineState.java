// Stand-in for a library state whose listener owns entries of a catalog (renamed engine.EngineState): only
// the members this project calls.
package engine;

import java.util.HashMap;
import java.util.Map;

public class EngineState {
    /** The listener (model.EntryOwner), or null. */
    public Object listener;
    public final Catalog catalog = new Catalog();

    public static final class Catalog {
        /** Entries (model.Entry) by key (keys.EntryKey). */
        public final Map<Object, Object> entries = new HashMap<>();
    }
}
