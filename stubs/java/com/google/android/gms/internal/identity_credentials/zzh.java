// Stand-in for the identity credentials module's metadata helper
// (com.google.android.gms.internal.identity_credentials.zzh): only the members this project calls.
package com.google.android.gms.internal.identity_credentials;

import android.content.Context;
import com.google.android.gms.common.api.ApiMetadata;

public final class zzh {
    public static ApiMetadata zza(Context context) {
        return new ApiMetadata();
    }
}
