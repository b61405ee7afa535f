package com.yy.base.imageloader;

import android.view.View;

import com.yy.base.memoryrecycle.views.IRecycleView;

public class BigPicRecycler {

    /**
     * Brings back the drawables that memory recycling took from the views under the view.
     */
    public static void recoveryBigPicIfNeed(View view) {
        if (view instanceof IRecycleView) {
            ((IRecycleView) view).recoveryViewDrawable();
        }
    }
}
