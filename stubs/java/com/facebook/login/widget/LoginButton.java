/*
 * STAND-IN for the Facebook SDK (com.facebook.android:facebook-android-sdk), whose sign-in and
 * sharing need Facebook's servers, which cannot be reached here. Sign-in and share do not reach
 * Facebook: the login button reports a stand-in identity and the share dialog records what was
 * shared. Only the members the app calls are provided.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

/**
 * A button that signs in at once when clicked. The identity is the user id in the system property
 * "facebook.user_id", or "fb-1001" when it is not set; it becomes the current AccessToken and is
 * reported to the registered callback's onSuccess.
 */
public class LoginButton extends Button {

    /**
     * The identity used when the system property facebook.user_id is not set.
     */
    public static final String DEFAULT_USER_ID = "fb-1001";

    private FacebookCallback<LoginResult> callback;
    private List<String> readPermissions;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (TextUtils.isEmpty(getText())) {
            setText("Log in with Facebook");
        }
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Runs the host's own click listener, if any, then signs in.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        String userId = System.getProperty("facebook.user_id", DEFAULT_USER_ID);
        AccessToken token = new AccessToken("stand-in-token-" + userId, userId);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
