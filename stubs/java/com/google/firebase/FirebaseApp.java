// Stand-in for Firebase's app (com.google.firebase.FirebaseApp): only the members this project calls.
// Plain stand-in: no Firebase service is started; initializeApp returns a bare app object.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        return new FirebaseApp();
    }
}
