// Stand-in for the Branch deep-link SDK (io.branch.sdk.android:library). The served package needs
// a live Branch key and its network service, neither of which can be had here. A session starts
// with no referring link: the listener is called with empty params and no error.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

public class Branch {
    private static final Branch INSTANCE = new Branch();

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static Branch getInstance() {
        return INSTANCE;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        callback.onInitFinished(new JSONObject(), null);
        return true;
    }

    public boolean reInitSession(Activity activity, BranchReferralInitListener callback) {
        callback.onInitFinished(new JSONObject(), null);
        return true;
    }
}
