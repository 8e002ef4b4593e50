// Stand-in for FlutterFire core's Pigeon initialize-app result (renamed app.firebase.AppResult): the app's name and options.
package app.firebase;

import com.google.firebase.FirebaseOptions;

public class AppResult {
    public final String name;
    public final FirebaseOptions options;

    public AppResult(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }
}
