// Stand-in for the Branch SDK's error type (see Branch in this folder); the stand-in never
// reports one, and the app only reads its message.
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
