// Stand-in for Play services' clear-credential-state request
// (com.google.android.gms.identitycredentials.ClearCredentialStateRequest): its request bundle.
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ClearCredentialStateRequest implements Parcelable {
    public final Bundle requestBundle;

    public ClearCredentialStateRequest(Bundle requestBundle) {
        this.requestBundle = requestBundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(requestBundle);
    }
}
