// Stand-in for the Xendit client (com.xendit:xendit-android), which Maven Central does not serve and
// which needs Xendit's service. It makes no tokens: every request ends in onError.
package com.xendit;

import android.content.Context;
import com.xendit.Models.Card;
import com.xendit.Models.XenditError;

public class Xendit {
    public Xendit(Context context, String publishableKey) {
    }

    public void createSingleUseToken(Card card, int amount, boolean shouldAuthenticate, TokenCallback callback) {
        callback.onError(new XenditError("The card payment service is not available"));
    }

    public void createMultipleUseToken(Card card, TokenCallback callback) {
        callback.onError(new XenditError("The card payment service is not available"));
    }
}
