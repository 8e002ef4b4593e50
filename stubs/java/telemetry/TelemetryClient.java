// Stand-in for Play services' client telemetry client (renamed telemetry.TelemetryClient): only the members
// this project calls.
package telemetry;

public class TelemetryClient {
    /** The connected service (TelemetryService). */
    public final Object service;

    public TelemetryClient(Object service) {
        this.service = service;
    }
}
