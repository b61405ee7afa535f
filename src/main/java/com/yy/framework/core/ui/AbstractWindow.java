/*
 * Turns a full-screen view's lifecycle into numbered state flags for onWindowStateChange, which
 * subclasses override. Each show or hide runs through changeShown: a before flag, an after flag,
 * then the visible or invisible recycle call. mShown holds the last reported state so that
 * repeated visibility events send nothing twice. The constructor adds the bar layer, and addView
 * keeps every later child beneath it.
 */
package com.yy.framework.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.base.memoryrecycle.views.YYFrameLayout;

/**
 * A full-screen page of the app. Its content lies under a bar layer that stays on top. With no
 * window manager, the window sends itself its state flags from the view lifecycle: attached
 * (12, then 0 and 1 when visible), its own visibility hidden (9, 10) and back (6, 7), detached
 * (3 and 4 when shown, then 13).
 */
public abstract class AbstractWindow extends YYFrameLayout {
    protected static final byte STATE_BEFORE_SHOW = 0;
    protected static final byte STATE_SHOWN = 1;
    protected static final byte STATE_BEFORE_HIDE = 3;
    protected static final byte STATE_HIDDEN = 4;
    protected static final byte STATE_BEFORE_SHOW_VISIBLE = 6;
    protected static final byte STATE_SHOWN_VISIBLE = 7;
    protected static final byte STATE_BEFORE_HIDE_INVISIBLE = 9;
    protected static final byte STATE_HIDDEN_INVISIBLE = 10;
    protected static final byte STATE_ATTACH = 12;
    protected static final byte STATE_DETACH = 13;

    protected UICallBacks mCallBacks;
    private final String mName;
    private final FrameLayout mBarLayer;
    private boolean mShown;
    private boolean mAnimating;

    public AbstractWindow(Context context, UICallBacks callBacks, WindowLayerType layerType, String name) {
        super(context);
        mCallBacks = callBacks;
        mName = name;
        mBarLayer = new FrameLayout(context);
        // The field is already set but the layer is not yet a child, so indexOfChild gives -1 in
        // addView and the layer is appended.
        addView(mBarLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getName() {
        return mName;
    }

    public ViewGroup getBarLayer() {
        return mBarLayer;
    }

    public boolean isTranslucentBar() {
        return false;
    }

    public boolean isDarkMode() {
        return false;
    }

    public boolean isNeedHideNavigationBar() {
        return false;
    }

    /**
     * True from a before-show or before-hide flag until the flag that follows it.
     */
    public boolean isAnimating() {
        return mAnimating;
    }

    protected void onWindowStateChange(byte flag) {
    }

    /**
     * Content views go below the bar layer.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int barIndex = indexOfChild(mBarLayer);
        // With content A at 0 and the bar layer at 1, an index of -1 or 5 becomes 1, so the new
        // view goes between A and the bar layer, which moves to 2.
        if (barIndex >= 0 && (index < 0 || index > barIndex)) {
            index = barIndex;
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onWindowStateChange(STATE_ATTACH);
        // A window attached while not VISIBLE gets only STATE_ATTACH; its show flags come later
        // from onVisibilityChanged.
        if (getVisibility() == VISIBLE) {
            changeShown(STATE_BEFORE_SHOW, STATE_SHOWN, true);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only the window's own visibility counts, and nothing is sent before attach; a change
        // from INVISIBLE to GONE matches mShown and is ignored.
        if (changedView != this || !isAttachedToWindow() || (visibility == VISIBLE) == mShown) {
            return;
        }
        if (visibility == VISIBLE) {
            changeShown(STATE_BEFORE_SHOW_VISIBLE, STATE_SHOWN_VISIBLE, true);
        } else {
            changeShown(STATE_BEFORE_HIDE_INVISIBLE, STATE_HIDDEN_INVISIBLE, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hide flags go out before STATE_DETACH and before super, while the window is still
        // attached.
        if (mShown) {
            changeShown(STATE_BEFORE_HIDE, STATE_HIDDEN, false);
        }
        onWindowStateChange(STATE_DETACH);
        super.onDetachedFromWindow();
    }

    private void changeShown(byte beforeFlag, byte afterFlag, boolean shown) {
        // mAnimating is true only while the before flag is handled, and mShown flips after it, so
        // that handler still sees the old state.
        mAnimating = true;
        onWindowStateChange(beforeFlag);
        mAnimating = false;
        mShown = shown;
        onWindowStateChange(afterFlag);
        if (shown) {
            onWindowRealVisible();
        } else {
            onWindowInvisible();
        }
    }
}
