/*
 * STAND-IN for the Facebook SDK (com.facebook.android:facebook-android-sdk), whose sign-in and
 * sharing need Facebook's servers, which cannot be reached here. Sign-in and share do not reach
 * Facebook: the login button reports a stand-in identity and the share dialog records what was
 * shared. Only the members the app calls are provided.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares without showing anything: show() records the content, readable through lastShared(),
 * and reports success with a stand-in post id to the registered callback.
 */
public class ShareDialog {

    private static volatile ShareLinkContent lastShared;
    private static int postCount = 0;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * Link content can always be shared.
     */
    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        String postId;
        synchronized (ShareDialog.class) {
            lastShared = content;
            postCount++;
            postId = "stand-in-post-" + postCount;
        }
        if (callback != null) {
            callback.onSuccess(new Sharer.Result(postId));
        }
    }

    /**
     * The stand-in's record of what was shared last, or null when nothing has been shared in this
     * process.
     */
    public static ShareLinkContent lastShared() {
        return lastShared;
    }
}
