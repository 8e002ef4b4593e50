// Stand-in for Firebase's app (com.google.firebase.FirebaseApp): only the members this project calls.
// Plain stand-in: no Firebase service is started; initializeApp returns an app holding its name and options.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        // This stub ignores the context and accepts duplicate names, while Firebase throws
        // IllegalStateException for a name already in use.
        return new FirebaseApp(name, options);
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
