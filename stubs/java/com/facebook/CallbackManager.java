/*
 * STAND-IN for the Facebook SDK (com.facebook.android:facebook-android-sdk), whose sign-in and
 * sharing need Facebook's servers, which cannot be reached here. Sign-in and share do not reach
 * Facebook: the login button reports a stand-in identity and the share dialog records what was
 * shared. Only the members the app calls are provided.
 */
package com.facebook;

import android.content.Intent;

/**
 * In the SDK, results of the Facebook screens come back through the host activity and this
 * manager. The stand-in reports results at once, so there is never anything to hand on.
 */
public interface CallbackManager {

    /**
     * @return true when the result belonged to a Facebook screen; always false here
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
