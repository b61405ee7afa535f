package com.yy.base.timing;

import android.os.SystemClock;

import com.yy.base.logger.MLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times named traces: each split logs the time since the trace began, stop logs the total and
 * forgets the trace. Splits and stops of a trace that was never begun do nothing.
 */
public class TimingTracer {
    private static final String TAG = "TimingTracer";
    private static final Map<String, Long> sBeginTimes = new ConcurrentHashMap<>();

    public static void beginTrace(String name) {
        sBeginTimes.put(name, SystemClock.uptimeMillis());
    }

    public static void addSplit(String name, String split) {
        Long begin = sBeginTimes.get(name);
        if (begin != null) {
            MLog.info(TAG, "%s %s: %d ms", name, split, SystemClock.uptimeMillis() - begin);
        }
    }

    public static void stopTrace(String name) {
        Long begin = sBeginTimes.remove(name);
        if (begin != null) {
            MLog.info(TAG, "%s total: %d ms", name, SystemClock.uptimeMillis() - begin);
        }
    }
}
