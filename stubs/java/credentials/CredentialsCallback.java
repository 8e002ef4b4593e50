// Stand-in for the listener binder Play services' identity credentials calls back (renamed
// credentials.CredentialsCallback): only the members this project calls.
package credentials;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import com.google.android.gms.tasks.TaskCompletionSource;

public class CredentialsCallback extends Binder implements IInterface {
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
}
