/* Stand-in: the Facebook SDK is a sign-in service and is not rebuilt here (see README). */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
