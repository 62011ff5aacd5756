/* Stand-in: Firebase Auth is a sign-in service and is not rebuilt here (see README). */
package com.google.firebase.auth;

public class AuthCredential {
    final String googleIdToken;

    AuthCredential(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }
}
