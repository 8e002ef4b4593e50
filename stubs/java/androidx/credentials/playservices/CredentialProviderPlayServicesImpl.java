// Stand-in for the credentials Play-services provider (androidx.credentials.playservices.CredentialProviderPlayServicesImpl): only the members this project calls.
// Plain stand-in: the Play-services credential flow is a remote service, so these success lambdas do nothing.
package androidx.credentials.playservices;

import credentials.CredentialResultHandler;
import credentials.CredentialSuccessHandler;

public class CredentialProviderPlayServicesImpl {
    public static void $r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc(CredentialSuccessHandler handler, Object result) {
    }

    public static void $r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y(CredentialResultHandler handler, Object result) {
    }
}
