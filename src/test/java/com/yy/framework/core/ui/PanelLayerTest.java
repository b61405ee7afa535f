/*
 * Robolectric tests of the PanelLayer held by a DefaultWindow: showing and hiding panels with and
 * without animation, and closing panels on a BACK release or an outside touch. setUp builds a
 * fresh activity, shows a Home window in it and keeps its layer. newPanel gives each BasePanel one
 * child view, and runAnimations idles the main looper for one second of shadow time so animated
 * shows and hides finish. touch and back send events to the window, not to the layer, so the
 * window's routing is covered too.
 */
package com.yy.framework.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PanelLayerTest {
    private Activity mActivity;
    private DefaultWindow mWindow;
    private PanelLayer mLayer;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mWindow = new DefaultWindow(mActivity, null, "Home");
        mActivity.setContentView(mWindow);
        mLayer = mWindow.getPanelLayer();
    }

    private BasePanel newPanel() {
        BasePanel panel = new BasePanel(mActivity);
        panel.addView(new View(mActivity));
        return panel;
    }

    private void runAnimations() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private boolean touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Both the down time and the event time are now, at point (10, 10) with no meta state.
        return mWindow.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    private boolean back(int action) {
        return mWindow.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void panelsShowAndHideAndTheLayerFollows() {
        // An empty layer stays GONE and becomes VISIBLE once a panel shows.
        assertEquals(View.GONE, mLayer.getVisibility());
        BasePanel first = newPanel();
        // With animation the panel is animating but not yet showing until the animations run.
        mLayer.showPanel(first, true);
        assertTrue(first.isShowAnimating());
        assertFalse(first.isShowing());
        runAnimations();
        assertTrue(first.isShowing());
        assertEquals(View.VISIBLE, mLayer.getVisibility());
        assertSame(mLayer, first.getParent());

        BasePanel second = newPanel();
        // showPanel hides the panel already showing and takes it off the layer, so first has no
        // parent; without animation second shows at once.
        mLayer.showPanel(second, false);
        assertFalse(first.isShowing());
        assertNull(first.getParent());
        assertTrue(second.isShowing());

        // showPanelWithoutHide adds first back while second stays shown.
        mLayer.showPanelWithoutHide(first);
        runAnimations();
        assertTrue(first.isShowing() && second.isShowing());

        // Hiding second leaves first, so a panel is still showing; hideShowingPanel then hides it
        // and returns true, and the empty layer goes back to GONE.
        mLayer.hidePanel(second, false);
        assertTrue(mLayer.hasPanelShowing());
        assertTrue(mLayer.hideShowingPanel());
        runAnimations();
        assertFalse(mLayer.hasPanelShowing());
        assertEquals(View.GONE, mLayer.getVisibility());
    }

    @Test
    public void backUpHidesPanelsThatInterceptItUnlessTheyRefuse() {
        // With no panel the BACK release is not consumed.
        assertFalse(back(KeyEvent.ACTION_UP));
        BasePanel panel = newPanel();
        mLayer.showPanel(panel, false);
        BasePanel stubborn = newPanel();
        // A panel that refuses BACK stays open but still consumes the key while it intercepts.
        stubborn.setCanKeyback(false);
        mLayer.showPanelWithoutHide(stubborn);
        runAnimations();

        // A press alone hides nothing; the release hides the panel that accepts BACK and leaves
        // the refusing one shown.
        back(KeyEvent.ACTION_DOWN);
        assertTrue(panel.isShowing());
        assertTrue(back(KeyEvent.ACTION_UP));
        runAnimations();
        assertFalse(panel.isShowing());
        assertTrue(stubborn.isShowing());
        // With only the refusing panel left, BACK is still consumed and nothing closes.
        assertTrue(back(KeyEvent.ACTION_UP));
        assertTrue(stubborn.isShowing());

        // Once the panel stops intercepting BACK, the key is no longer consumed.
        stubborn.setInterceptorBackKeyEvent(false);
        assertFalse(back(KeyEvent.ACTION_UP));
    }

    @Test
    public void outsideTouchHidesTheTopPanelThatIsNotTouchThrough() {
        BasePanel through = newPanel();
        through.setEnableTouchThrough(true);
        mLayer.showPanel(through, false);
        // The show has no animation, so a plain idle is enough.
        shadowOf(Looper.getMainLooper()).idle();
        // A touch-through panel lets the outside touch pass, so the window does not consume it.
        assertFalse(touch(MotionEvent.ACTION_DOWN));

        BasePanel bottom = newPanel();
        BasePanel top = newPanel();
        mLayer.showPanelWithoutHide(bottom);
        mLayer.showPanelWithoutHide(top);
        runAnimations();
        // Both the down and the up are consumed, and only the top panel, which is not
        // touch-through, is hidden.
        assertTrue(touch(MotionEvent.ACTION_DOWN));
        assertTrue(touch(MotionEvent.ACTION_UP));
        runAnimations();
        assertFalse(top.isShowing());
        assertTrue(bottom.isShowing());
        assertTrue(through.isShowing());
    }
}
