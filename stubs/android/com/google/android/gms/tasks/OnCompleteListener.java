// Stand-in for Google Play services' Task (not served here): called with a task once it is finished.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
