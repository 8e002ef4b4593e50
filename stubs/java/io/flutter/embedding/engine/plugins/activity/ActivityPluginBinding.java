// Stand-in for the Flutter embedding's ActivityPluginBinding, with a plain implementation that
// hands activity results to the registered listeners, as the host activity would.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public interface ActivityPluginBinding {
    Activity getActivity();

    void addActivityResultListener(PluginRegistry.ActivityResultListener listener);

    void removeActivityResultListener(PluginRegistry.ActivityResultListener listener);

    final class Impl implements ActivityPluginBinding {
        private final Activity activity;
        private final List<PluginRegistry.ActivityResultListener> listeners = new ArrayList<>();

        public Impl(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
            listeners.remove(listener);
        }

        /** Returns whether a listener took the result. */
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(listeners)) {
                // Stops at the first listener returning true; Flutter's binding calls every
                // listener and returns whether any took the result.
                if (listener.onActivityResult(requestCode, resultCode, data)) return true;
            }
            return false;
        }
    }
}
