package com.yy.base.env;

import android.content.Context;

/**
 * Runtime state that the app sets at its start and the framework reads.
 */
public class RuntimeContext {
    public static Context sApplicationContext;
    public static boolean sIsDebuggable;
    public static boolean sIsAppStartFinished;
    /**
     * Name of the window shown last.
     */
    public static String sCurWin;
}
