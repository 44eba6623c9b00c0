// Stand-in for the Xendit client's error (see com.xendit.Xendit): only its message is read.
package com.xendit.Models;

public class XenditError {
    private final String errorMessage;

    public XenditError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
