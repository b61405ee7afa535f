package com.yy.base.utils;

import android.view.View;

public class YYImageUtils {

    /**
     * The suffix that asks an image url for a picture of the view's size; empty when the view
     * has no size yet or thumbnails are not wanted.
     */
    public static String getThumb(View view, boolean needThumb, String url) {
        if (!needThumb || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return "";
        }
        return (url.contains("?") ? "&" : "?") + "width=" + view.getWidth() + "&height=" + view.getHeight();
    }
}
