// Stand-in for Firebase Installations (com.google.firebase.installations.FirebaseInstallations):
// a plain stand-in, its work talks to Firebase, so d is a no-op.
package com.google.firebase.installations;

public class FirebaseInstallations {
    public static void d(FirebaseInstallations installations) {
    }
}
