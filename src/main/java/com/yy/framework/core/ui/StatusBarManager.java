package com.yy.framework.core.ui;

import android.content.Context;
import android.os.Build;

import com.yy.base.utils.SystemUtils;

public enum StatusBarManager {
    INSTANCE;

    /**
     * Whether the window draws under a translucent status bar, which needs KitKat or later.
     */
    public boolean isTranslucent(AbstractWindow window) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window.isTranslucentBar();
    }

    /**
     * The platform's status bar height in pixels, 0 when it has none.
     */
    public int getStatusBarHeight(Context context) {
        return SystemUtils.getPlatformDimension(context, "status_bar_height");
    }
}
