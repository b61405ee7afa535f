/*
 * Builds a parse completion that turns the parser's outcome into the request callback and wraps it
 * in SvgaParseCompletionDelegate when a load listener is given. It then starts an SVGAParser on
 * the cleaned url, using the application context.
 */
package com.yy.framework.core.ui.svga;

import com.opensource.svgaplayer.hago.SVGAParser;
import com.opensource.svgaplayer.hago.SVGAVideoEntity;
import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.URLUtils;
import com.yy.framework.core.ui.svga.request.ISingleRequestCallback;
import com.yy.framework.core.ui.svga.request.ISingleRequestTask;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads and parses one SVGA url for SingleRequestManager.
 */
public class SvgaReqTask implements ISingleRequestTask<SVGAVideoEntity> {
    private final String mUrl;
    private final SvgaLoadListener mLoadListener;

    public SvgaReqTask(String url, SvgaLoadListener loadListener) {
        mUrl = url;
        mLoadListener = loadListener;
    }

    @Override
    public void start(final ISingleRequestCallback<SVGAVideoEntity> callback) {
        SVGAParser.ParseCompletion completion = new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                callback.onSuccess(videoItem);
            }

            @Override
            public void onError() {
                // The parser's error carries no cause, so a new exception naming the url stands in
                // for it.
                callback.onFailed(new Exception("load svga failed: " + mUrl));
            }
        };
        if (mLoadListener != null) {
            completion = new SvgaParseCompletionDelegate(completion, mUrl, mLoadListener);
        }
        try {
            // replaceUrl trims the url and escapes its spaces first, so a path ending "a b.svga"
            // is fetched as "a%20b.svga".
            URL url = new URL(URLUtils.replaceUrl(mUrl));
            new SVGAParser(RuntimeContext.sApplicationContext).decodeFromURL(url, completion);
        } catch (MalformedURLException e) {
            callback.onFailed(e);
        }
    }
}
