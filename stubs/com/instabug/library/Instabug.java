// Stand-in for the Instabug SDK (com.instabug.library:instabug), a bug-reporting service that
// can't be reached here. Its welcome message belongs to the service's own UI, so showing it only
// logs.
package com.instabug.library;

import android.util.Log;

import com.instabug.library.ui.onboarding.WelcomeMessage;

public class Instabug {
    public static void showWelcomeMessage(WelcomeMessage.State state) {
        Log.i("Instabug", "welcome message: " + state);
    }
}
