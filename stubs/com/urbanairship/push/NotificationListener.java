// Stand-in for Airship's notification listener (see com.urbanairship.UAirship), with the methods
// the app's handler implements.
package com.urbanairship.push;

public interface NotificationListener {
    void onNotificationOpened(NotificationInfo notificationInfo);

    void onNotificationButtonOpened(NotificationInfo notificationInfo, NotificationActionButtonInfo actionButtonInfo);

    boolean onNotificationButtonExecuted(NotificationInfo notificationInfo, NotificationActionButtonInfo actionButtonInfo);

    void onNotificationDismissed(NotificationInfo notificationInfo);

    boolean storeAnalytics(NotificationInfo notificationInfo);
}
