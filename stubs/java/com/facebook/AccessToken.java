// Stand-in for the Facebook Android SDK's AccessToken: the token of the signed-in user, kept in
// memory as the current one until logout.
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Null clears the current token. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
