// Stand-in for a library store of disposable requests: only the members this project calls.
package store;

import java.util.Map;

public class RequestStore {
    public Map<Object, StoredRequest> entries;
}
