// Stand-in for the Facebook SDK's result callback (see CallbackManager in this folder).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
