/*
 * Wraps a parse completion. It passes each outcome on first, then reports the url, the success
 * flag and the milliseconds since this delegate was built. SvgaReqTask builds it just before the
 * parse starts, so the time covers the download and the parse.
 */
package com.yy.framework.core.ui.svga;

import android.os.SystemClock;

import com.opensource.svgaplayer.hago.SVGAParser;
import com.opensource.svgaplayer.hago.SVGAVideoEntity;

/**
 * Hands a parse outcome on and reports it to the load listener, timed from its creation.
 */
public class SvgaParseCompletionDelegate implements SVGAParser.ParseCompletion {
    private final SVGAParser.ParseCompletion mCompletion;
    private final String mUrl;
    private final SvgaLoadListener mLoadListener;
    private final long mStartTime = SystemClock.uptimeMillis();

    public SvgaParseCompletionDelegate(SVGAParser.ParseCompletion completion, String url,
            SvgaLoadListener loadListener) {
        mCompletion = completion;
        mUrl = url;
        mLoadListener = loadListener;
    }

    @Override
    public void onComplete(SVGAVideoEntity videoItem) {
        // The wrapped completion runs first, and the listener is not told if it throws.
        mCompletion.onComplete(videoItem);
        mLoadListener.onLoad(mUrl, true, SystemClock.uptimeMillis() - mStartTime);
    }

    @Override
    public void onError() {
        mCompletion.onError();
        mLoadListener.onLoad(mUrl, false, SystemClock.uptimeMillis() - mStartTime);
    }
}
