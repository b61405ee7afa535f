/*
 * Shows and hides a full-size panel in its PanelLayer, with an optional 200 ms alpha fade.
 * mShowing turns true only once the panel is fully opaque. Hiding removes the view and then calls
 * the layer's onPanelHidden. The touch-through, outside-hide, back-key and out-anim flags are only
 * stored here, for the code that handles input.
 */
package com.yy.framework.core.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.yy.base.memoryrecycle.views.YYFrameLayout;

/**
 * A panel shown over a window through its PanelLayer. Its content is its first child.
 */
public class BasePanel extends YYFrameLayout {
    private static final long ANIM_DURATION = 200;

    /**
     * show adds the panel to this layer when it is not already its parent; onHidden calls it, when
     * set, after the panel is removed.
     */
    private PanelLayer mPanelLayer;
    private boolean mShowing;
    private boolean mShowAnimating;
    private boolean mEnableTouchThrough = false;
    private boolean mCanHideOutside = true;
    private boolean mCanKeyback = true;
    private boolean mOutHideAnim = true;
    private boolean mInterceptorBackKeyEvent = true;

    public BasePanel(Context context) {
        super(context);
    }

    public void setPanelLayer(PanelLayer panelLayer) {
        mPanelLayer = panelLayer;
    }

    /**
     * Adds the panel to its PanelLayer, full size, and shows it; with anim it is showing once the
     * show animation has ended.
     */
    public void show(boolean anim) {
        // A panel already in the layer keeps its place rather than being added again.
        if (getParent() != mPanelLayer) {
            mPanelLayer.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // A cancelled fade does not run its end action, so a show cut short by hide never marks
        // the panel showing, and a hide cut short by show never removes it.
        animate().cancel();
        if (!anim) {
            setAlpha(1f);
            mShowing = true;
            return;
        }
        mShowAnimating = true;
        setAlpha(0f);
        animate().alpha(1f).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                mShowAnimating = false;
                mShowing = true;
            }
        });
    }

    /**
     * Takes the panel out of its PanelLayer, after a hide animation with anim.
     */
    public void hide(boolean anim) {
        animate().cancel();
        if (!anim) {
            // Without animation, removal and the layer callback happen before hide returns.
            onHidden();
            return;
        }
        animate().alpha(0f).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                onHidden();
            }
        });
    }

    private void onHidden() {
        mShowing = false;
        mShowAnimating = false;
        // The actual parent is used, not mPanelLayer, so a panel placed elsewhere is still
        // removed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mPanelLayer != null) {
            mPanelLayer.onPanelHidden(this);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public boolean isShowAnimating() {
        return mShowAnimating;
    }

    public boolean isEnableTouchThrough() {
        return mEnableTouchThrough;
    }

    public void setEnableTouchThrough(boolean enableTouchThrough) {
        mEnableTouchThrough = enableTouchThrough;
    }

    public boolean canHideOutside() {
        return mCanHideOutside;
    }

    public void setCanHideOutside(boolean canHideOutside) {
        mCanHideOutside = canHideOutside;
    }

    public boolean canKeyback() {
        return mCanKeyback;
    }

    public void setCanKeyback(boolean canKeyback) {
        mCanKeyback = canKeyback;
    }

    public boolean isOutHideAnim() {
        return mOutHideAnim;
    }

    public void setOutHideAnim(boolean outHideAnim) {
        mOutHideAnim = outHideAnim;
    }

    public boolean isInterceptorBackKeyEvent() {
        return mInterceptorBackKeyEvent;
    }

    public void setInterceptorBackKeyEvent(boolean interceptorBackKeyEvent) {
        mInterceptorBackKeyEvent = interceptorBackKeyEvent;
    }
}
