/* Stand-in: Firebase Auth is a sign-in service and is not rebuilt here (see README).
 * Signing in with a Google credential takes the user's email from the Google ID token itself, a
 * JWT whose base64url JSON payload has "email"; every AuthStateListener is then told. A token
 * without an email is rejected through the returned task. */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth instance = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        // Firebase calls a new listener at once with the current state; this stub waits for a
        // change.
        listeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String payload = credential.googleIdToken.split("\\.")[1];
            JSONObject claims = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE), StandardCharsets.UTF_8));
            setCurrentUser(new FirebaseUser(claims.getString("email")));
            return Task.forResult(new AuthResult());
        } catch (Exception e) {
            return Task.forException(e);
        }
    }

    public void signOut() {
        setCurrentUser(null);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            listener.onAuthStateChanged(this);
        }
    }
}
