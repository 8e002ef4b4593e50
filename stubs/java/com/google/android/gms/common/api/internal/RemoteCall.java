// Stand-in for Play services' remote call (com.google.android.gms.common.api.internal.RemoteCall):
// runs the call against the client and completes the task.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

public interface RemoteCall<A, B> {
    void accept(A client, B taskCompletionSource) throws RemoteException;
}
