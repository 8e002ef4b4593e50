// Stand-in for the identity credentials module's parcel helpers
// (com.google.android.gms.internal.identity_credentials.zzc): only the members this project calls.
package com.google.android.gms.internal.identity_credentials;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class zzc {
    public static void zzc(Parcel data, IInterface value) {
        data.writeStrongBinder(value == null ? null : value.asBinder());
    }

    /** A present flag (1, or 0 for null), then the parcelable. */
    public static void zzb(Parcel data, Parcelable value) {
        if (value == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        }
    }
}
