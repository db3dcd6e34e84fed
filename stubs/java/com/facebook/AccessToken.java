// Stand-in for the Facebook SDK's AccessToken (not served here): the token of the stand-in login
// (see LoginManager), kept in memory only; LoginManager.logOut forgets it. isExpired() is true
// only while the system property "stub.facebook.expired" is "true".
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return "true".equals(System.getProperty("stub.facebook.expired"));
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " expired:" + isExpired() + "}";
    }
}
