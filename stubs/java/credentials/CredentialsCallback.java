// Stand-in for the listener binder Play services' identity credentials calls back (renamed
// credentials.CredentialsCallback): only the members this project calls. The service replies with one
// transaction carrying the call's Status, which completes the task.
package credentials;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public class CredentialsCallback extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.google.android.gms.identitycredentials.internal.IIdentityCredentialCallbacks";

    public final int kind;
    public final TaskCompletionSource<?> task;

    public CredentialsCallback(int kind, TaskCompletionSource<?> task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** The reply: the interface token, then a present flag and the Status. Success gives the task a null result. */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // the present flag: the service always sends a Status
        Status status = Status.CREATOR.createFromParcel(data);
        if (status.isSuccess()) {
            task.setResult(null);
        } else {
            task.setException(new ApiException(status));
        }
        return true;
    }
}
