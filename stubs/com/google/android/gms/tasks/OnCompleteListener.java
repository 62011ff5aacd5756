/* Stand-in for Google Play services tasks, which come with its sign-in services (see README). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
