// Stand-in for Play services' task failure listener (com.google.android.gms.tasks.OnFailureListener): only the members this project calls.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
