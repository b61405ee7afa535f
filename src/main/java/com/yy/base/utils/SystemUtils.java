package com.yy.base.utils;

import android.content.Context;
import android.content.res.Resources;

public class SystemUtils {

    /**
     * The platform's navigation bar height in pixels, 0 when it has none.
     */
    public static int getNavigationBarHeight(Context context) {
        return getPlatformDimension(context, "navigation_bar_height");
    }

    /**
     * A dimension of the "android" package in pixels, 0 when it has none.
     */
    public static int getPlatformDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
