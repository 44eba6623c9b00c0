// Stand-in for Airship's notification action-button info (see com.urbanairship.UAirship); the app
// only passes it through its listener methods.
package com.urbanairship.push;

public class NotificationActionButtonInfo {
}
