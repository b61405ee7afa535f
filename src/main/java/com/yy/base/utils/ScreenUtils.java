/*
 * Gives the display height from the system Resources through one shared instance; it is read again
 * on each call.
 */
package com.yy.base.utils;

import android.content.res.Resources;

public class ScreenUtils {
    private static final ScreenUtils sInstance = new ScreenUtils();

    public static ScreenUtils getInstance() {
        return sInstance;
    }

    /**
     * The display's height in pixels.
     */
    public int getHeightPixels() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
