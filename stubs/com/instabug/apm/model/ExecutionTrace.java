// Stand-in for an Instabug APM execution trace (see com.instabug.apm.APM): end() logs the time
// since the trace started.
package com.instabug.apm.model;

import android.os.SystemClock;
import android.util.Log;

public class ExecutionTrace {
    private final String name;
    private final long startedAt = SystemClock.elapsedRealtime();

    public ExecutionTrace(String name) {
        this.name = name;
    }

    public void end() {
        Log.d("APM", name + ": " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
    }
}
