// Stand-in for the Facebook SDK's callback manager (com.facebook.android:facebook-share). The
// served SDK needs a Facebook app id, its network service and the Facebook app, none of which can
// be had here (nor the AndroidX versions it asks for). Results of the share screen come back
// through the host's onActivityResult: RESULT_OK is a success (with the "postId" extra, if any),
// RESULT_CANCELED a cancel, anything else an error.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerCallback(int requestCode, FacebookCallback<Sharer.Result> callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, FacebookCallback<Sharer.Result>> callbacks = new HashMap<>();

                @Override
                public void registerCallback(int requestCode, FacebookCallback<Sharer.Result> callback) {
                    callbacks.put(requestCode, callback);
                }

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    FacebookCallback<Sharer.Result> callback = callbacks.get(requestCode);
                    if (callback == null) return false;
                    if (resultCode == Activity.RESULT_OK) {
                        callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel();
                    } else {
                        callback.onError(new FacebookException("share failed with result " + resultCode));
                    }
                    return true;
                }
            };
        }
    }
}
