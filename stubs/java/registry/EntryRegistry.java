// Stand-in for a library registry of disposable entries: only the members this project calls.
package registry;

import java.util.Map;

public class EntryRegistry {
    public Map<Object, RegisteredEntry> entries;
}
