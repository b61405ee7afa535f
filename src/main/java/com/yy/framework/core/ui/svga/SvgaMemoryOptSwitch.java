package com.yy.framework.core.ui.svga;

import com.yy.base.utils.SettingFlags;

public class SvgaMemoryOptSwitch {
    public static final String KEY_SVGA_MEMORY_OPT = "key_svga_memory_opt";

    /**
     * Whether SvgaLoader caches in the memory-saving SvgaLruCache; off by default.
     */
    public static boolean isEnable() {
        return SettingFlags.getBoolean(KEY_SVGA_MEMORY_OPT, false);
    }
}
