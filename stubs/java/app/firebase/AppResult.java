// Stand-in for FlutterFire core's Pigeon initialize-app result (renamed app.firebase.AppResult): only the members this project calls.
package app.firebase;

public class AppResult {
}
