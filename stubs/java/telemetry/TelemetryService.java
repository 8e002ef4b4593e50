// Stand-in for Play services' client telemetry service proxy (renamed telemetry.TelemetryService).
package telemetry;

import android.os.IBinder;
import com.google.android.gms.internal.base.zaa;

public class TelemetryService extends zaa {
    public static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";

    public TelemetryService(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
