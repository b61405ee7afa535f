package com.yy.framework.core.ui.svga;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds its entries softly, so the GC may drop them under memory pressure.
 */
public class SvgaCache<T> {
    private final Map<String, SoftReference<T>> mEntries = new ConcurrentHashMap<>();

    public T get(String key) {
        SoftReference<T> ref = mEntries.get(key);
        return ref == null ? null : ref.get();
    }

    public void put(String key, T value) {
        mEntries.put(key, new SoftReference<>(value));
    }
}
