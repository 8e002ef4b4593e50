// Stand-in for Play services' identity credentials client (renamed credentials.CredentialsClient): only the
// members this project calls.
package credentials;

import android.content.Context;

public class CredentialsClient {
    public final Context context;
    /** The connected service (CredentialsService). */
    public final Object service;

    public CredentialsClient(Context context, Object service) {
        this.context = context;
        this.service = service;
    }
}
