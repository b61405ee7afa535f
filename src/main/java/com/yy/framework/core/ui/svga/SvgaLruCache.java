package com.yy.framework.core.ui.svga;

import android.util.LruCache;

/**
 * The memory-saving cache: keeps only the most recently used entries.
 */
public class SvgaLruCache<T> extends LruCache<String, T> {
    private static final int MAX_ENTRIES = 8;

    public SvgaLruCache() {
        super(MAX_ENTRIES);
    }
}
