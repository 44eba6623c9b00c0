// Stand-in for the Airship push SDK (com.urbanairship.android:urbanairship-core), which Maven
// Central does not serve; its push service can't be had here either. It keeps the named user the
// app sets, the listeners it registers with the push manager and the application context handed
// to takeOff; each takeOff starts a fresh instance. Pushes reach the app's handler only when a
// caller (a test) hands one to PushManager.deliverPush.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

public class UAirship {
    private static volatile UAirship instance = new UAirship();
    private static Context applicationContext;

    private final NamedUser namedUser = new NamedUser();
    private final PushManager pushManager = new PushManager();

    public static void takeOff(Application application) {
        applicationContext = application.getApplicationContext();
        instance = new UAirship();
    }

    public static UAirship shared() {
        return instance;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
