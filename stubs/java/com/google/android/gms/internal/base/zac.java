// Stand-in for Play services' parcel helpers (com.google.android.gms.internal.base.zac): only the members this
// project calls.
package com.google.android.gms.internal.base;

import android.os.Parcel;
import android.os.Parcelable;

public final class zac {
    /** A present flag (1, or 0 for null), then the parcelable. */
    public static void zac(Parcel data, Parcelable value) {
        if (value == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        }
    }
}
