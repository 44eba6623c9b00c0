// Stand-in for Instabug's log (see com.instabug.library.Instabug): writes to the Android log.
package com.instabug.library.logging;

import android.util.Log;

public class InstabugLog {
    public static void e(String message) {
        Log.e("Instabug", message);
    }
}
