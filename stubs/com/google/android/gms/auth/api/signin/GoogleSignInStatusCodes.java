/* Stand-in: Google Sign-In is a sign-in service and is not rebuilt here (see README). */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;
}
