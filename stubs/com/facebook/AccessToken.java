/* Stand-in: the Facebook SDK is a sign-in service and is not rebuilt here (see README).
 * A token stands for the user that the login screen answered with. */
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    /** The user's profile as the Graph API would give it, or null for a token with no user. */
    final JSONObject user;

    public AccessToken(JSONObject user) {
        this.user = user;
    }

    /**
     * Kept in memory only, unlike the SDK.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
