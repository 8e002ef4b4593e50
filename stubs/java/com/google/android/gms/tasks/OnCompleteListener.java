// Stand-in for Play services' task completion listener (com.google.android.gms.tasks.OnCompleteListener): only the members this project calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
