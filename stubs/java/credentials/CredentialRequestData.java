// Stand-in for androidx.credentials' parsed request (type, request JSON, candidate bundle): only the members this project calls.
package credentials;

import android.os.Bundle;

public final class CredentialRequestData {
    private final int type;
    private final String requestJson;
    private final Bundle data;

    public CredentialRequestData(int type, String requestJson, Bundle data) {
        this.type = type;
        this.requestJson = requestJson;
        this.data = data;
    }
}
