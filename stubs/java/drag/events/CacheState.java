// Stand-in for the drag-and-drop plugin's state (drag.events.CacheState): the channel to Dart and the
// activity, set while the plugin is attached to them.
package drag.events;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;

public final class CacheState {
    public MethodChannel channel;
    public Activity activity;
}
