/* Stand-in: Firebase Auth is a sign-in service and is not rebuilt here (see README).
 * At sign-in the stand-in issues the user an ID token of its own: an unsigned JWT ("alg": "none")
 * naming the user's id, email and the time it was issued. */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUser {
    private final String email;
    private final String idToken;

    FirebaseUser(String email) throws JSONException {
        this.email = email;
        JSONObject claims = new JSONObject()
                .put("user_id", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString())
                .put("email", email)
                .put("iat", System.currentTimeMillis() / 1000);
        idToken = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String getEmail() {
        return email;
    }

    /**
     * forceRefresh is ignored; Firebase would fetch a fresh token from its servers.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Task.forResult(new GetTokenResult(idToken));
    }
}
