// Stand-in for Google Analytics' StandardExceptionParser (not served); only the members this app
// calls. Describes an exception as its root cause's class, the place it was thrown and the thread.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        StackTraceElement[] trace = root.getStackTrace();
        String where = trace.length == 0 ? "" : " (@" + trace[0].getClassName() + ":" + trace[0].getMethodName() + ":" + trace[0].getLineNumber() + ")";
        return root.getClass().getSimpleName() + where + " {" + threadName + "}";
    }
}
