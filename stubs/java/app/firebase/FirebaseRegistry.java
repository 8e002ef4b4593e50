// Stand-in for FlutterFire core's plugin registry (renamed app.firebase.FirebaseRegistry): only the members this project calls.
// describeApp completes the task with the app's name and options.
package app.firebase;

import android.content.Context;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRegistry {
    public static final Map<String, String> pluginNames = new ConcurrentHashMap<>();

    public Context context;

    public void describeApp(FirebaseApp app, TaskCompletionSource<AppResult> task) {
        task.setResult(new AppResult(app.getName(), app.getOptions()));
    }
}
