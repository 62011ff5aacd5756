/* Stand-in: the Facebook SDK is a sign-in service and is not rebuilt here (see README).
 * The "me" request answers from the token's user, with the fields that "fields" asks for. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers later on the main thread, as the SDK does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken == null || accessToken.user == null) {
                callback.onCompleted(null, new GraphResponse(new FacebookException("No user for this access token")));
                return;
            }
            try {
                // Without fields this gives only id; the Graph API also gives name.
                String[] fields = parameters.getString("fields", "id").split(",");
                callback.onCompleted(new JSONObject(accessToken.user, fields), new GraphResponse(null));
            } catch (JSONException e) {
                callback.onCompleted(null, new GraphResponse(new FacebookException(e.getMessage())));
            }
        });
    }
}
