// Stand-in for FlutterFire core's Pigeon app options (renamed app.firebase.AppOptions): only the members this project calls.
package app.firebase;

public class AppOptions {
    public String apiKey;
    public String applicationId;
    public String databaseUrl;
    public String gcmSenderId;
    public String projectId;
    public String storageBucket;
    public String gaTrackingId;
    public String pluginName;
}
