/*
 * Robolectric tests of DefaultWindow seen from outside: the order of controller and global monitor
 * calls across attach, show, hide and detach; which layouts reach monitors; how a requested soft
 * input mode is applied and undone; what the BbsChannelMix name turns on; and
 * isHisWindowRealVisble. Recorder logs each call as a short string in mEvents, so each test
 * compares one list. setUp builds a fresh activity and sets RuntimeContext's application context;
 * tearDown removes the recorder from the static monitor set and hides all dialogs, state reached
 * through static methods.
 */
package com.yy.framework.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.yy.base.env.RuntimeContext;
import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.base.utils.ScreenUtils;
import com.yy.framework.core.ui.dialog.frame.YYDialog.YYDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultWindowTest {
    /**
     * Filled in call order by Recorder; tests clear it to look at one phase at a time.
     */
    private final List<String> mEvents = new ArrayList<>();
    private Activity mActivity;
    private Recorder mRecorder;

    /** Records what a window's controller and a global monitor are told. */
    private class Recorder implements UICallBacks, DefaultWindow.IGlobalWindowMonitor {
        public void onWindowAttach(AbstractWindow window) { mEvents.add("attach"); }
        public void beforeWindowShow(AbstractWindow window) { mEvents.add("beforeShow"); }
        public void onWindowShown(AbstractWindow window) { mEvents.add("shown"); }
        public void beforeWindowHide(AbstractWindow window) { mEvents.add("beforeHide"); }
        public void onWindowHidden(AbstractWindow window) { mEvents.add("hidden"); }
        public void onWindowDetach(AbstractWindow window) { mEvents.add("detach"); }
        /**
         * Monitor calls carry a monitor: prefix so the expected list tells them apart from
         * controller calls.
         */
        public void onWindowCreate(DefaultWindow window) { mEvents.add("monitor:create"); }
        public void onShown(DefaultWindow window) { mEvents.add("monitor:shown"); }
        public void onHidden(DefaultWindow window) { mEvents.add("monitor:hidden"); }
        public void beforeShow(DefaultWindow window) { mEvents.add("monitor:beforeShow"); }
        public void onDetach(DefaultWindow window) { mEvents.add("monitor:detach"); }
        public void onLayout(boolean changed, int l, int t, int r, int b) { mEvents.add("monitor:layout"); }
    }

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimeContext.sApplicationContext = mActivity.getApplicationContext();
        mRecorder = new Recorder();
    }

    @After
    public void tearDown() {
        DefaultWindow.removeGlobalMonitor(mRecorder);
        YYDialog.hideAllDialog();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lifecycleRunsInOrderThroughCallbacksAndGlobalMonitors() {
        // Adding the same recorder twice and a null is part of the setup; the expected list has
        // one monitor entry per step, so duplicates and null are expected to be ignored.
        DefaultWindow.addGlobalMonitor(mRecorder);
        DefaultWindow.addGlobalMonitor(mRecorder);
        DefaultWindow.addGlobalMonitor(null);
        DefaultWindow window = new DefaultWindow(mActivity, mRecorder, "Home");
        mActivity.setContentView(window);
        // setContentView alone attaches and shows the window, and the window's name becomes
        // RuntimeContext.sCurWin.
        assertTrue(window.getCurWindowShow());
        assertEquals("Home", RuntimeContext.sCurWin);
        long shownAt = window.getWindowMonitor().getShowStartTime();
        assertTrue(shownAt > 0);

        // The shadow clock is moved 250 ms while shown, and getShowTime must be exactly 250, so
        // show time is measured on the clock Robolectric controls.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        window.setVisibility(View.GONE);
        assertFalse(window.getCurWindowShow());
        assertEquals(250, window.getWindowMonitor().getShowTime());
        window.setVisibility(View.VISIBLE);
        // The monitor is removed before the window leaves its parent, so the second hide and the
        // detach appear without monitor entries.
        DefaultWindow.removeGlobalMonitor(mRecorder);
        ((android.view.ViewGroup) window.getParent()).removeView(window);

        // Expected order: monitor:create comes at construction before attach; a show runs
        // beforeShow, monitor:beforeShow, monitor:shown, shown; a hide runs beforeHide,
        // monitor:hidden, hidden.
        assertEquals(List.of("monitor:create",
                "attach", "beforeShow", "monitor:beforeShow", "monitor:shown", "shown",
                "beforeHide", "monitor:hidden", "hidden",
                "beforeShow", "monitor:beforeShow", "monitor:shown", "shown",
                "beforeHide", "hidden", "detach"), mEvents);
    }

    @Test
    public void globalMonitorsGetCreateAndFullHeightLayoutsWhileNoDialogShows() {
        DefaultWindow.addGlobalMonitor(mRecorder);
        // A null controller is accepted, and monitors still get onWindowCreate while the
        // constructor runs.
        DefaultWindow window = new DefaultWindow(mActivity, null, "Home");
        assertEquals(List.of("monitor:create"), mEvents);
        mActivity.setContentView(window);
        // The idle lets the first real layout run; clearing afterwards keeps only the explicit
        // layouts below.
        idle();
        mEvents.clear();
        int screenHeight = ScreenUtils.getInstance().getHeightPixels();

        // Only a layout as tall as the screen is reported: with an 800 px screen, bottom 799 adds
        // nothing and bottom 800 adds one monitor:layout.
        window.layout(0, 0, 100, screenHeight - 1);
        idle();
        assertEquals(List.of(), mEvents);
        window.layout(0, 0, 100, screenHeight);
        idle();
        assertEquals(List.of("monitor:layout"), mEvents);

        // With a dialog showing, a full-height layout with a new width adds no entry, so the list
        // stays at one.
        new YYDialog(mActivity).show();
        window.getDialogLinkManager();
        window.layout(0, 0, 120, screenHeight);
        idle();
        assertEquals(List.of("monitor:layout"), mEvents);
    }

    @Test
    public void softInputModeAskedForWhileAnimatingIsAppliedOnShowAndUndoneOnDetach() {
        int initial = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        int resize = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        mActivity.getWindow().setSoftInputMode(initial);
        // This Recorder subclass asks for a new soft input mode inside beforeWindowShow and checks
        // that the activity window still has the old one at that moment.
        DefaultWindow window = new DefaultWindow(mActivity, new Recorder() {
            @Override
            public void beforeWindowShow(AbstractWindow w) {
                ((DefaultWindow) w).setSoftInputMode(resize);
                assertEquals(initial, mActivity.getWindow().getAttributes().softInputMode);
            }
        }, "Edit");
        mActivity.setContentView(window);
        // By the time setContentView returns, the requested mode has been applied to the activity
        // window.
        assertEquals(resize, mActivity.getWindow().getAttributes().softInputMode);

        ((android.view.ViewGroup) window.getParent()).removeView(window);
        // Detaching the window puts back the mode the activity had before.
        assertEquals(initial, mActivity.getWindow().getAttributes().softInputMode);
    }

    @Test
    public void bbsChannelMixWindowIsTranslucentAndDarkAndResizesForTheKeyboard() {
        // A one-element array so the subclass below reads a value the test changes; -1 leaves the
        // reported frame untouched.
        final int[] visibleBottom = {-1};
        // Overriding getWindowVisibleDisplayFrame lets the test shrink the visible area as a
        // keyboard would.
        DefaultWindow window = new DefaultWindow(mActivity, null, "BbsChannelMix") {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                super.getWindowVisibleDisplayFrame(outRect);
                if (visibleBottom[0] >= 0) {
                    outRect.bottom = visibleBottom[0];
                }
            }
        };
        // The name BbsChannelMix alone turns on the translucent bar and dark mode; a window named
        // Home stays without the translucent bar.
        assertTrue(window.isTranslucentBar());
        assertTrue(window.isDarkMode());
        assertFalse(new DefaultWindow(mActivity, null, "Home").isTranslucentBar());
        mActivity.setContentView(window);
        idle();
        int rootHeight = window.getRootView().getHeight();
        Rect frame = new Rect();
        window.getWindowVisibleDisplayFrame(frame);
        int statusBar = StatusBarManager.INSTANCE.getStatusBarHeight(mActivity);

        // With the visible bottom at half the root height, the window height must be half the root
        // plus the status bar: a 1000 px root with a 60 px bar gives 560.
        visibleBottom[0] = frame.top + rootHeight / 2;
        // Calling dispatchOnGlobalLayout runs the window's global layout listeners directly,
        // without a real relayout.
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(rootHeight / 2 + statusBar, window.getLayoutParams().height);

        // Giving back the frame's own bottom restores the full root height.
        visibleBottom[0] = frame.bottom;
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(rootHeight, window.getLayoutParams().height);
    }

    @Test
    public void onlyViewsInAShownWindowAreInTheForeground() {
        DefaultWindow window = new DefaultWindow(mActivity, null, "Home");
        YYFrameLayout inside = new YYFrameLayout(mActivity);
        window.addView(inside);
        mActivity.setContentView(window);
        // A view inside the attached, shown window counts as visible; a view that belongs to no
        // window does not.
        assertTrue(DefaultWindow.isHisWindowRealVisble(inside));
        assertFalse(DefaultWindow.isHisWindowRealVisble(new YYFrameLayout(mActivity)));

        // Hiding the window makes the views inside it count as not visible as well.
        window.setVisibility(View.INVISIBLE);
        assertFalse(DefaultWindow.isHisWindowRealVisble(inside));
    }
}
