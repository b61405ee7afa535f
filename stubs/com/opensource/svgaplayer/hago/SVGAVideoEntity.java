/*
 * Stand-in for the SVGA player's parsed animation: it holds the data that was read.
 */
package com.opensource.svgaplayer.hago;

public class SVGAVideoEntity {
    private final byte[] mData;

    SVGAVideoEntity(byte[] data) {
        mData = data;
    }
}
