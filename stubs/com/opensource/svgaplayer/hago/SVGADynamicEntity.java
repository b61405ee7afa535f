/*
 * Stand-in for the SVGA player's dynamic content (texts and images put into an animation).
 */
package com.opensource.svgaplayer.hago;

public class SVGADynamicEntity {
}
