package com.yy.base.utils;

public class URLUtils {

    /**
     * The url to fetch: trimmed, with spaces escaped as %20.
     */
    public static String replaceUrl(String url) {
        return url == null ? null : url.trim().replace(" ", "%20");
    }
}
