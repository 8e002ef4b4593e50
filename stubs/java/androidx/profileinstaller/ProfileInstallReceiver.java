// Stand-in for AndroidX ProfileInstaller's receiver (androidx.profileinstaller.ProfileInstallReceiver): installing
// a profile is device work, so receiving does nothing here.
package androidx.profileinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProfileInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
