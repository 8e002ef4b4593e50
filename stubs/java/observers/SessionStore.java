// Stand-in for a library store of observed entries: a plain stand-in, notifying an entry is a
// no-op.
package observers;

import java.util.HashMap;
import java.util.Map;

public class SessionStore {
    public final Object lock = new Object();
    public final Map<Object, Object> entries = new HashMap<>();

    public void notifyEntry(Object entry) {
    }
}
