// Stand-in for the Xendit client's token callback (see Xendit in this folder).
package com.xendit;

import com.xendit.Models.Token;
import com.xendit.Models.XenditError;

public abstract class TokenCallback {
    public abstract void onSuccess(Token token);

    public abstract void onError(XenditError error);
}
