// Stand-in for a camera2 request-to-id lookup (renamed app.lookup.RequestLookup): only the members this project calls.
package app.lookup;

import app.request.RequestMetadata;

public interface RequestLookup {
    Object idOf(RequestMetadata request);
}
