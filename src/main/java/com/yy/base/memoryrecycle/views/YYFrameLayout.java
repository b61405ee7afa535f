/*
 * Relays the three recycle events down the view tree. Each call walks the children depth-first and
 * hands the event to the nearest IRecycleView on every branch, which relays it further itself when
 * it is another YYFrameLayout.
 */
package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.function.Consumer;

/**
 * Passes the recycle calls on to every IRecycleView below it, looking through plain ViewGroups.
 */
public class YYFrameLayout extends FrameLayout implements IRecycleView {

    public YYFrameLayout(Context context) {
        super(context);
    }

    @Override
    public void onWindowRealVisible() {
        dispatch(this, IRecycleView::onWindowRealVisible);
    }

    @Override
    public void onWindowInvisible() {
        dispatch(this, IRecycleView::onWindowInvisible);
    }

    @Override
    public void recoveryViewDrawable() {
        dispatch(this, IRecycleView::recoveryViewDrawable);
    }

    private static void dispatch(ViewGroup group, Consumer<IRecycleView> call) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // An IRecycleView child is not descended into here; its own subtree is left to its own
            // implementation.
            if (child instanceof IRecycleView) {
                call.accept((IRecycleView) child);
            } else if (child instanceof ViewGroup) {
                dispatch((ViewGroup) child, call);
            }
        }
    }
}
