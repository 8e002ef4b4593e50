// Stand-in for Google Sign-In's preference storage (renamed app.diagnostics.ProfileRegistryStore): one store per
// application, kept in the "com.google.android.gms.signin" preferences.
package app.diagnostics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import java.util.concurrent.locks.ReentrantLock;

public final class ProfileRegistryStore {
    private static ProfileRegistryStore instance;

    public final ReentrantLock lock = new ReentrantLock();
    public final SharedPreferences prefs;

    private ProfileRegistryStore(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static synchronized ProfileRegistryStore getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileRegistryStore(context.getApplicationContext());
        }
        return instance;
    }

    /** The key of a per-account value, e.g. "googleSignInOptions:1234". */
    public static String keyFor(String prefix, String id) {
        return prefix + ":" + id;
    }

    public String read(String key) {
        lock.lock();
        try {
            return prefs.getString(key, null);
        } finally {
            lock.unlock();
        }
    }

    /** The stored record of the default account, or null. */
    public String restore() {
        String account = read("defaultGoogleSignInAccount");
        return TextUtils.isEmpty(account) ? null : read(keyFor("googleSignInAccount", account));
    }
}
