/* Stand-in: Google Sign-In is a sign-in service and is not rebuilt here (see README). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
