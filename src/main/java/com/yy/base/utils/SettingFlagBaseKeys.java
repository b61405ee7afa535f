package com.yy.base.utils;

public class SettingFlagBaseKeys {
    public static final String KEY_ENABLE_SVG = "key_enable_svg";

    /**
     * Whether SVGA animations are loaded at all; on by default.
     */
    public static boolean enableSvg() {
        return SettingFlags.getBoolean(KEY_ENABLE_SVG, true);
    }
}
