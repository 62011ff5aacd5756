/* Stand-in: Firebase Auth is a sign-in service and is not rebuilt here (see README). */
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
