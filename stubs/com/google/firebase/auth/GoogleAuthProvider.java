/* Stand-in: Firebase Auth is a sign-in service and is not rebuilt here (see README). */
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    /**
     * The accessToken argument is ignored, unlike Firebase.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
