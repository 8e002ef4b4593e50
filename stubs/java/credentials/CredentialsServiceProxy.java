// Stand-in for the binder proxy of Play services' identity credentials service (renamed
// credentials.CredentialsServiceProxy).
package credentials;

import android.os.IBinder;
import com.google.android.gms.internal.identity_credentials.zza;

public class CredentialsServiceProxy extends zza implements CredentialsService {
    public static final String DESCRIPTOR = "com.google.android.gms.identitycredentials.internal.IIdentityCredentialService";

    public CredentialsServiceProxy(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
