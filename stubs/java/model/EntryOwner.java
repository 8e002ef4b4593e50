// Stand-in for a listener that owns catalog entries by name (renamed model.EntryOwner).
package model;

import java.util.HashSet;
import java.util.Set;

public class EntryOwner {
    public final Names names;

    public EntryOwner(Set<String> names) {
        this.names = new Names(names);
    }

    public static final class Names {
        private final Set<String> names;

        Names(Set<String> names) {
            this.names = new HashSet<>(names);
        }

        public boolean includes(String name) {
            return names.contains(name);
        }
    }
}
