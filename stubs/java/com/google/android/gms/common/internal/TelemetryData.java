// Stand-in for Play services' client telemetry record (com.google.android.gms.common.internal.TelemetryData):
// only the members this project calls.
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class TelemetryData implements Parcelable {
    /** The telemetry configuration version. */
    public final int a;

    public TelemetryData(int version) {
        this.a = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a);
    }
}
