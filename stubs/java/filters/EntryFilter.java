// Stand-in for a catalog entry filter (renamed filters.EntryFilter).
package filters;

import keys.EntryKey;

public interface EntryFilter {
    boolean matches(EntryKey key);
}
