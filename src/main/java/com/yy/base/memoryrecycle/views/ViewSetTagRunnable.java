package com.yy.base.memoryrecycle.views;

import android.view.View;

/**
 * Sets a keyed tag on a view; posted by views whose setTag is called off the main thread.
 */
public class ViewSetTagRunnable implements Runnable {
    private final View mView;
    private final int mKey;
    private final Object mTag;

    public ViewSetTagRunnable(View view, int key, Object tag) {
        mView = view;
        mKey = key;
        mTag = tag;
    }

    @Override
    public void run() {
        mView.setTag(mKey, mTag);
    }
}
