/* Stand-in: the Facebook SDK is a sign-in service and is not rebuilt here (see README). */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Keeps no granted permissions, unlike the SDK.
 */
public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> recentlyDeniedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyDeniedPermissions) {
        this.accessToken = accessToken;
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return recentlyDeniedPermissions;
    }
}
