/* Stand-in: the Facebook SDK is a sign-in service and is not rebuilt here (see README).
 * logIn starts the login screen for result; whoever plays that screen answers with RESULT_OK and
 * the user's "id", "first_name", "last_name", "email" and any "declined_permissions", with an
 * "error" message, or with RESULT_CANCELED. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login results come back as plain intent extras read by onLoginScreenResult, not through the
 * SDK's own login client.
 */
public class LoginManager {
    public static final String LOGIN_SCREEN = "com.facebook.FacebookActivity";
    private static final String[] PROFILE_FIELDS = {"id", "first_name", "last_name", "email"};
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> onLoginScreenResult(resultCode, data, callback));
    }

    /**
     * Only the access token is cleared here, while the SDK's logOut also clears the current
     * Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent().setClassName(activity, LOGIN_SCREEN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    private boolean onLoginScreenResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else {
            JSONObject user = new JSONObject();
            try {
                for (String field : PROFILE_FIELDS) {
                    user.putOpt(field, data.getStringExtra(field));
                }
            } catch (JSONException e) {
                callback.onError(new FacebookException(e.getMessage()));
                return true;
            }
            AccessToken accessToken = new AccessToken(user.has("id") ? user : null);
            AccessToken.setCurrentAccessToken(accessToken);
            List<String> declined = data.getStringArrayListExtra("declined_permissions");
            callback.onSuccess(new LoginResult(accessToken,
                    declined == null ? new HashSet<>() : new HashSet<>(declined)));
        }
        return true;
    }
}
