// Stand-in for a library client session that notifies observers: a plain stand-in, refresh is a
// no-op.
package observers;

import java.util.Set;

public class ClientSession {
    public Object handle;
    public SessionStore store;
    public Set<Object> selectedKeys;

    public void refresh() {
    }
}
