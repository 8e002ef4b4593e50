// Stand-in for Play services' GoogleApiAvailability: the status of the Play services package on the device
// (0 available, 1 missing, 2 too old, 3 disabled) and the intent that resolves it.
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    public static final String PACKAGE = "com.google.android.gms";

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context, int minVersionCode) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        // Unlike Play services, this stub never checks the package's signing certificate, so it
        // never reports an invalid package and only ever returns 0 to 3.
        if (info.getLongVersionCode() < minVersionCode) return 2;
        if (info.applicationInfo != null && !info.applicationInfo.enabled) return 3;
        return 0;
    }

    /** The store page for a missing or old package, its settings for a disabled one, else null. */
    public Intent getErrorResolutionIntent(int status, Context context, String tag) {
        switch (status) {
            case 1:
            case 2:
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)).setPackage("com.android.vending");
            case 3:
                return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PACKAGE));
            default:
                return null;
        }
    }
}
