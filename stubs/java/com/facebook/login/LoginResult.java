/*
 * STAND-IN for the Facebook SDK (com.facebook.android:facebook-android-sdk), whose sign-in and
 * sharing need Facebook's servers, which cannot be reached here. Sign-in and share do not reach
 * Facebook: the login button reports a stand-in identity and the share dialog records what was
 * shared. Only the members the app calls are provided.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
