// Stand-in for Play services' remote call (com.google.android.gms.common.api.internal.RemoteCall, R8 name v_2):
// runs the call against the client and completes the task.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

public interface v_2<A, B> {
    void accept(A client, B taskCompletionSource) throws RemoteException;
}
