/*
 * STAND-IN for the Facebook SDK (com.facebook.android:facebook-android-sdk), whose sign-in and
 * sharing need Facebook's servers, which cannot be reached here. Sign-in and share do not reach
 * Facebook: the login button reports a stand-in identity and the share dialog records what was
 * shared. Only the members the app calls are provided.
 */
package com.facebook;

/**
 * The signed-in identity. The current token is set by a LoginButton login and cleared by
 * LoginManager.logOut().
 */
public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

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

    /**
     * @return the token of the signed-in identity, or null when nobody is signed in
     */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
