package com.yy.base.memoryrecycle.views;

/**
 * Views whose drawables are recycled while their window is in the background.
 */
public interface IRecycleView {
    void onWindowRealVisible();

    void onWindowInvisible();

    void recoveryViewDrawable();
}
