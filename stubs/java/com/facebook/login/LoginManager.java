/*
 * STAND-IN for the Facebook SDK (com.facebook.android:facebook-android-sdk), whose sign-in and
 * sharing need Facebook's servers, which cannot be reached here. Sign-in and share do not reach
 * Facebook: the login button reports a stand-in identity and the share dialog records what was
 * shared. Only the members the app calls are provided.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Forgets the signed-in identity.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
