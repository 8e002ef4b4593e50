// Stand-in for the Google Maps SDK's RuntimeRemoteException (renamed mapsmodel.RemoteCallException).
package mapsmodel;

import android.os.RemoteException;

public final class RemoteCallException extends RuntimeException {
    public RemoteCallException(RemoteException cause) {
        super(cause);
    }
}
