/*
 * Times each call to the parser's open and reports the url, the outcome and the elapsed
 * milliseconds to the current listener; the stream itself is returned unchanged.
 */
package com.yy.framework.core.ui.svga;

import android.os.SystemClock;

import com.opensource.svgaplayer.hago.SVGAParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The shared parser's downloader: reports each download to the load listener.
 */
public class SvgaDownloader extends SVGAParser.FileDownloader {
    /**
     * volatile, so that a listener set on one thread is seen by downloads running on others.
     */
    private volatile SvgaLoadListener mLoadListener;

    public void setSvgaLoadListener(SvgaLoadListener loadListener) {
        mLoadListener = loadListener;
    }

    @Override
    public InputStream open(URL url) throws IOException {
        long start = SystemClock.uptimeMillis();
        boolean success = false;
        try {
            InputStream in = super.open(url);
            // If super.open throws, success stays false, and the exception still propagates after
            // the report in finally.
            success = true;
            return in;
        } finally {
            SvgaLoadListener listener = mLoadListener;
            if (listener != null) {
                listener.onLoad(url.toString(), success, SystemClock.uptimeMillis() - start);
            }
        }
    }
}
