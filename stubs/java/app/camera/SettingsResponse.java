// Stand-in for Play services' location settings response (renamed app.camera.SettingsResponse): only the members this project calls.
package app.camera;

public class SettingsResponse {
    public SettingsResult result;
}
