package com.yy.framework.core.ui.svga;

import com.opensource.svgaplayer.hago.SVGAVideoEntity;

/**
 * The outcome of an SvgaLoader load, on the main thread.
 */
public interface ISvgaLoadCallback {
    /**
     * @param entity the parsed animation, null when a plain image was loaded
     */
    void onFinished(SVGAVideoEntity entity);

    void onFailed(Exception e);
}
