/* Stand-in: Google Sign-In is a sign-in service and is not rebuilt here (see README).
 * The sign-in intent names the sign-in screen, which whoever runs the app plays. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String SIGN_IN_SCREEN = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent().setClassName(activity, SIGN_IN_SCREEN)
                .putExtra("server_client_id", options.serverClientId);
    }

    /** The stand-in keeps no Google account between sign-ins, so signing out is done at once. */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
