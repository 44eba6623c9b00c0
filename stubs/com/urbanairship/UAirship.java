// Stand-in for the Airship push SDK (com.urbanairship.android:urbanairship-core), which Maven
// Central does not serve; its push service can't be had here either. It keeps the named user the
// app sets and the application context handed to takeOff. Pushes reach the app's handler only
// when a caller (a test) hands it a PushMessage.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.push.NamedUser;

public class UAirship {
    private static final UAirship INSTANCE = new UAirship();
    private static Context applicationContext;

    private final NamedUser namedUser = new NamedUser();

    public static void takeOff(Application application) {
        applicationContext = application.getApplicationContext();
    }

    public static UAirship shared() {
        return INSTANCE;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }
}
