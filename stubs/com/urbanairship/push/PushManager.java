// Stand-in for Airship's push manager (see com.urbanairship.UAirship): keeps the listeners the app
// registers. There is no push service here; deliverPush hands a received push to them, as the
// service would.
package com.urbanairship.push;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();
    private final List<PushTokenListener> tokenListeners = new CopyOnWriteArrayList<>();
    private volatile NotificationListener notificationListener;

    public void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    public void addPushTokenListener(PushTokenListener listener) {
        tokenListeners.add(listener);
    }

    public void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    public void deliverPush(PushMessage message, boolean notificationPosted) {
        for (PushListener listener : pushListeners) {
            listener.handlePushMessage(message, notificationPosted);
        }
    }
}
