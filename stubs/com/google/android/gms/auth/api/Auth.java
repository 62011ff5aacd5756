/* Stand-in: Google Sign-In is a sign-in service and is not rebuilt here (see README). */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        /**
         * Reads the sign-in screen's answer: an "id_token" is a success; anything else is a failure
         * with the "status_code" given (a cancel when there is none) and its "status_message".
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String idToken = data == null ? null : data.getStringExtra("id_token");
            if (idToken != null) {
                return new GoogleSignInResult(new GoogleSignInAccount(idToken), new Status(0, null));
            }
            int code = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra("status_code", GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            return new GoogleSignInResult(null, new Status(code, data == null ? null : data.getStringExtra("status_message")));
        }
    }
}
