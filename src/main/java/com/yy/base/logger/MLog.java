/*
 * Writes log lines to android.util.Log under the caller's tag. Messages are formatted only when
 * arguments are given, and debug output follows RuntimeContext.sIsDebuggable.
 */
package com.yy.base.logger;

import android.util.Log;

import com.yy.base.env.RuntimeContext;

/**
 * Log facade over android.util.Log. Debug lines are written only in debuggable builds.
 */
public class MLog {

    public static boolean isLogLevelAboveDebug() {
        return !RuntimeContext.sIsDebuggable;
    }

    public static void debug(String tag, String format, Object... args) {
        if (!isLogLevelAboveDebug()) {
            Log.d(tag, format(format, args));
        }
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is returned as is, so a literal percent sign cannot throw;
        // "%s took %d" with ("load", 5) gives "load took 5".
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
