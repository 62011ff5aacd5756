/* Stand-in: Firebase Auth is a sign-in service and is not rebuilt here (see README).
 * The result of a successful sign-in; the user it signed in is the current user. */
package com.google.firebase.auth;

public final class AuthResult {
    AuthResult() {
    }
}
