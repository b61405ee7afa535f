/*
 * Checks that a path names an existing file or directory; null or empty gives false.
 */
package com.yy.base.utils;

import android.text.TextUtils;

import java.io.File;

public class YYFileUtils {

    public static boolean isPathExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
