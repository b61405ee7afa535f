/*
 * Single-value enum, passed to the AbstractWindow constructor as its layer type.
 */
package com.yy.framework.core.ui;

public enum WindowLayerType {
    USE_BASE_AND_BAR_LAYER
}
