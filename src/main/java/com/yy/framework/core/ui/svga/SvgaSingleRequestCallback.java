/*
 * Adapts a shared request's result back to the parser's completion interface: success passes the
 * entity to onComplete, and failure calls onError.
 */
package com.yy.framework.core.ui.svga;

import com.opensource.svgaplayer.hago.SVGAParser;
import com.opensource.svgaplayer.hago.SVGAVideoEntity;
import com.yy.framework.core.ui.svga.request.ISingleRequestCallback;

/**
 * Hands a shared request's result to a parse completion.
 */
public class SvgaSingleRequestCallback implements ISingleRequestCallback<SVGAVideoEntity> {
    private final SVGAParser.ParseCompletion mCompletion;

    public SvgaSingleRequestCallback(SVGAParser.ParseCompletion completion) {
        mCompletion = completion;
    }

    @Override
    public void onSuccess(SVGAVideoEntity result) {
        mCompletion.onComplete(result);
    }

    @Override
    public void onFailed(Exception e) {
        // The exception is dropped because onError takes no argument.
        mCompletion.onError();
    }
}
