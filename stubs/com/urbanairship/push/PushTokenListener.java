// Stand-in for Airship's push-token listener (see com.urbanairship.UAirship).
package com.urbanairship.push;

public interface PushTokenListener {
    void onPushTokenReceived(String token);
}
