// Stand-in for the camera plugin's lifecycle owner made for an Activity that is not one (renamed
// app.camera2.ComponentAttached): the activity it stands for.
package app.camera2;

import android.app.Activity;

public final class ComponentAttached implements androidx.lifecycle.LifecycleOwner {
    public final Activity activity;

    public ComponentAttached(Activity activity) {
        this.activity = activity;
    }
}
