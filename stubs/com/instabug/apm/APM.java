// Stand-in for Instabug APM (com.instabug.library:instabug), a crash-reporting and performance
// service that can't be reached here; the served package also asks for AndroidX versions that
// are not served. Traces are timed and written to the log.
package com.instabug.apm;

import com.instabug.apm.model.ExecutionTrace;

public class APM {
    public static ExecutionTrace startExecutionTrace(String name) {
        return new ExecutionTrace(name);
    }
}
