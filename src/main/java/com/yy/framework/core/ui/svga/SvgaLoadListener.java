package com.yy.framework.core.ui.svga;

/**
 * Told of every network load of an SVGA.
 */
public interface SvgaLoadListener {
    void onLoad(String url, boolean success, long costMillis);
}
