// Stand-in for Facebook's login SDK (sign-in service): the token of the signed-in user. The current
// token is kept in memory; changing it tells every started AccessTokenTracker.
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        if (old != accessToken) {
            // Trackers are called directly here, whereas the SDK broadcasts the change.
            AccessTokenTracker.notifyChanged(old, accessToken);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
