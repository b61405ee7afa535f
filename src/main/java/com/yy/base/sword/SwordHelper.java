package com.yy.base.sword;

import android.os.Handler;
import android.os.Looper;

import com.yy.base.logger.MLog;

import java.lang.ref.WeakReference;

/**
 * Watches objects that should become garbage, such as detached windows.
 */
public class SwordHelper {
    private static final String TAG = "SwordHelper";
    private static final long WATCH_DELAY_MS = 5000;

    /**
     * Holds the object weakly and logs a leak when it is still reachable a few seconds later,
     * after a GC.
     */
    public static void leakWatch(Object object, final String reason) {
        final WeakReference<Object> ref = new WeakReference<>(object);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Runtime.getRuntime().gc();
                Object leaked = ref.get();
                if (leaked != null) {
                    MLog.error(TAG, "leak: " + leaked + " still reachable, " + reason);
                }
            }
        }, WATCH_DELAY_MS);
    }
}
