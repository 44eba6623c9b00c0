// Stand-in for Airship's push listener (see com.urbanairship.UAirship), with the method the app's
// handler implements.
package com.urbanairship.push;

public interface PushListener {
    void handlePushMessage(PushMessage message, boolean notificationPosted);
}
