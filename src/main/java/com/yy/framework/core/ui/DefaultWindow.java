/*
 * Base window that turns the state flags delivered by its parent class into lifecycle calls
 * (attach, before show, shown, before hide, hidden, detach). Each call is forwarded to the UI
 * callbacks, to a static list of global monitors shared by every window, and to timing traces.
 * Around these calls it saves the activity's soft input mode on attach and restores it on detach,
 * and it records how long the window was shown. While the status bar is translucent, it listens to
 * global layout and resizes itself when the soft keyboard opens or closes. It also lazily creates
 * a dialog manager and a panel layer, and the panel layer gets the back key first.
 */
package com.yy.framework.core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.yy.base.env.RuntimeContext;
import com.yy.base.imageloader.BigPicRecycler;
import com.yy.base.imageloader.GifHandler;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.IRecycleView;
import com.yy.base.sword.SwordHelper;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.timing.TimingTracer;
import com.yy.base.utils.ScreenUtils;
import com.yy.base.utils.SystemUtils;
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Title: DefaultWindow<br>
 * Description: 框架使用的默认的Window
 */
@SuppressLint("ViewConstructor")
public class DefaultWindow extends AbstractWindow {

    /**
     * Activity soft input mode read on attach and restored on detach; it stays ADJUST_PAN when the
     * context is not an Activity.
     */
    private int mLastSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    /**
     * Mode requested through setSoftInputMode; -1 means none was requested, and onShown reapplies
     * it only when it is above 0.
     */
    private int mCurSoftInputMode = -1;

    private DialogLinkManager mDialogLinkManager;
    private PanelLayer mPanelLayer;

    private final WindowMonitor mMonitor = new WindowMonitor();

    /**
     * Shared by all windows; copy-on-write iteration runs over a snapshot, so a monitor may add or
     * remove monitors from inside a callback without breaking the notify loops.
     */
    private static final CopyOnWriteArrayList<IGlobalWindowMonitor> sGlobalMonitors
            = new CopyOnWriteArrayList<IGlobalWindowMonitor>();

    /**
     * {@link #sGlobalMonitors} 监视器
     */
    public interface IGlobalWindowMonitor {
        void onWindowCreate(DefaultWindow window);

        void onShown(DefaultWindow window);

        void onHidden(DefaultWindow window);

        default void beforeShow(DefaultWindow window) {
        }

        default void onDetach(DefaultWindow window) {
        }

        /**
         * Called on the main thread after a layout pass in which the window reaches the bottom of
         * the screen and no linked dialog is showing; see onLayout.
         */
        void onLayout(boolean changed, int l, int t, int r, int b);
    }

    /**
     * Always starts a trace named after the concrete class, but adds the onCreate split only on
     * Android Q and above or after app start has finished. Global monitors are told last, while
     * fields of any subclass are not yet set.
     */
    public DefaultWindow(Context context, UICallBacks callBacks, String windowName) {
        super(context, callBacks, WindowLayerType.USE_BASE_AND_BAR_LAYER, windowName);
        TimingTracer.beginTrace(getClass().getSimpleName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || RuntimeContext.sIsAppStartFinished) {
            TimingTracer.addSplit(getClass().getSimpleName(), "onCreate");
        }
        onMonitorCreate();
    }

    /**
     * Unlike the other constructor, this one starts the trace only under the same version or
     * start-up condition that guards the splits.
     */
    public DefaultWindow(Context context, UICallBacks callBacks, WindowLayerType useLayerType, String windowName) {
        super(context, callBacks, useLayerType, windowName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || RuntimeContext.sIsAppStartFinished) {
            TimingTracer.beginTrace(getClass().getSimpleName());
            TimingTracer.addSplit(getClass().getSimpleName(), "onCreate");
        }
        onMonitorCreate();
    }

    /**
     * Created on first request; onLayout reads the field directly, so until this has been called,
     * no dialog counts as showing there.
     */
    public DialogLinkManager getDialogLinkManager() {
        if (mDialogLinkManager == null) {
            mDialogLinkManager = new DialogLinkManager(getContext());
        }
        return mDialogLinkManager;
    }

    /**
     * 当前Window是否显示透明状态栏。
     *
     * @return 是否透明状态栏
     */
    @Override
    public boolean isTranslucentBar() {
        // True only for one fixed window name; the same name also makes isDarkMode true.
        return "BbsChannelMix".equals(getName());
    }

    @Override
    public boolean isDarkMode() {
        return "BbsChannelMix".equals(getName());
    }

    @Override
    protected void onWindowStateChange(byte flag) {
        super.onWindowStateChange(flag);
        // Each group of case labels shares one handler, so the plain and visible variants of a
        // state are treated alike.
        switch (flag) {
            case STATE_ATTACH:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || RuntimeContext.sIsAppStartFinished) {
                    TimingTracer.addSplit(getClass().getSimpleName(), "onAttach");
                }
                onAttach();
                break;
            case STATE_BEFORE_SHOW:
            case STATE_BEFORE_SHOW_VISIBLE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || RuntimeContext.sIsAppStartFinished) {
                    TimingTracer.addSplit(getClass().getSimpleName(), "beforeShow");
                }
                beforeShow();
                break;
            case STATE_SHOWN:
            case 2:
            case STATE_SHOWN_VISIBLE:
                // The show start time is stamped before monitors and onShown run, and the trace
                // stops only after onShown, so the trace includes the subclass's onShown work.
                mMonitor.onShown();
                onMonitorShown();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || RuntimeContext.sIsAppStartFinished) {
                    TimingTracer.addSplit(getClass().getSimpleName(), "onShown");
                }
                onShown();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || RuntimeContext.sIsAppStartFinished) {
                    TimingTracer.stopTrace(getClass().getSimpleName());
                }
                break;
            case STATE_BEFORE_HIDE:
            case STATE_BEFORE_HIDE_INVISIBLE:
                beforeHide();
                break;
            case STATE_HIDDEN:
            case 5:
            case STATE_HIDDEN_INVISIBLE:
                // The show duration is computed first, so global monitors that read getShowTime in
                // onHidden see the current value.
                mMonitor.onHidden();
                onMonitorHidden();
                onHidden();
                break;
            case STATE_DETACH:
                // Subclass and callback detach work runs before global monitors get onDetach.
                onDetached();
                onMonitorDetach();
                break;
            default:
                break;
        }
    }


    /**
     * Runs callbacks, then global monitors, then attaches the keyboard listener if the bar is
     * translucent. assistWindow ignores repeat calls, so the same call from onShown adds nothing.
     */
    public void beforeShow() {
        if (mCallBacks != null) {
            mCallBacks.beforeWindowShow(this);
        }

        for (IGlobalWindowMonitor monitor : sGlobalMonitors) {
            monitor.beforeShow(this);
        }

        if (StatusBarManager.INSTANCE.isTranslucent(DefaultWindow.this)) {
            assistWindow(DefaultWindow.this);
        }
    }

    /**
     * True between onShown and onHidden; read through getCurWindowShow.
     */
    protected boolean mCurWindowShow = false;

    public void onShown() {
        mCurWindowShow = true;
        if (RuntimeContext.sIsDebuggable) {
            MLog.debug("WindowLifeCycle_" + toString(), "onShown");
        } else {
            MLog.info("WindowLifeCycle_" + getName(), "onShown");
        }
        if (mCallBacks != null) {
            mCallBacks.onWindowShown(this);
        }
        // Publishes this window's name as the current window in the shared runtime context.
        RuntimeContext.sCurWin = getName();

        // Reapplies a mode that was requested while this window was animating, because
        // setSoftInputMode only stored it then.
        if (mCurSoftInputMode > 0) {
            setSoftInputMode(mCurSoftInputMode);
        }

        if (StatusBarManager.INSTANCE.isTranslucent(DefaultWindow.this)) {
            assistWindow(DefaultWindow.this);
        }
        // Resumes GIFs that onHidden stopped and restores large pictures that may have been
        // recycled while the window was hidden.
        GifHandler.restartGif(this);
        BigPicRecycler.recoveryBigPicIfNeed(this);
    }

    public void beforeHide() {
        if (mCallBacks != null) {
            mCallBacks.beforeWindowHide(this);
        }
        // Listener removal happens in both beforeHide and onHidden; a second resetAssist only
        // repeats the removal and clears the flag again.
        if (StatusBarManager.INSTANCE.isTranslucent(DefaultWindow.this)) {
            resetAssist();
        }
    }


    public void onHidden() {
        mCurWindowShow = false;
        MLog.info("WindowLifeCycle_" + getName(), "onHidden");
        if (mCallBacks != null) {
            mCallBacks.onWindowHidden(this);
        }
        if (StatusBarManager.INSTANCE.isTranslucent(DefaultWindow.this)) {
            resetAssist();
        }
        GifHandler.stopGif(this);
    }

    public void onDetached() {
        MLog.info("WindowLifeCycle_" + getName(), "onDetached");
        if (mCallBacks != null) {
            mCallBacks.onWindowDetach(this);
        }

        // Gives the activity back the mode saved at attach; see resetSoftInputMode for when it is
        // actually written.
        resetSoftInputMode();
        // Leak watching is on by default; subclasses can turn it off through setIsNeedDetachWatch
        // before detach.
        if (mIsNeedDetachWatch) {
            SwordHelper.leakWatch(this, "Window detached");
        }
    }

    protected void setIsNeedDetachWatch(boolean isNeedDetachWatch) {
        mIsNeedDetachWatch = isNeedDetachWatch;
    }

    private boolean mIsNeedDetachWatch = true;

    public void onAttach() {
        MLog.info("WindowLifeCycle_" + getName(), "onAttach");
        if (mCallBacks != null) {
            mCallBacks.onWindowAttach(this);
        }
        // Saved on every attach, so a window attached again restores whatever mode the activity
        // had at its latest attach.
        storeLastSoftInputMode();
    }


    /**
     * Created on first call and added to the bar layer at full size; it starts GONE and becomes
     * visible only when a panel is shown.
     */
    public PanelLayer getPanelLayer() {
        if (mPanelLayer == null) {
            mPanelLayer = new PanelLayer(getContext());
            getBarLayer().addView(mPanelLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mPanelLayer;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return super.dispatchKeyEvent(event);
        }
        // Only the back key's up event is offered to the panel layer, and only if the layer was
        // ever created; if a panel takes it the window consumes it, otherwise the superclass
        // handles it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (mPanelLayer != null) {
                boolean interceptor = mPanelLayer.onBackKeyEvent();
                if (interceptor) {
                    return true;
                }
            }

        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Stores the request first so onShown can apply it later; while animating nothing else
     * happens. Otherwise it writes to the Activity window only when the mode differs, and outside
     * an Activity the request is only stored.
     */
    public void setSoftInputMode(int softInputMode) {
        mCurSoftInputMode = softInputMode;
        if (isAnimating()) {
            return;
        }
        int allMode = getSoftInputMode();
        if (allMode != softInputMode) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).getWindow().setSoftInputMode(softInputMode);
            }
        }
    }

    /**
     * Example: at attach the activity has ADJUST_PAN, which is saved, and this window then sets
     * ADJUST_RESIZE. At detach the activity still reports ADJUST_RESIZE, which equals the stored
     * request and differs from the saved mode, so ADJUST_PAN is written back. If another window
     * changed the mode in the meantime, nothing is written.
     */
    private void resetSoftInputMode() {
        int allMode = getSoftInputMode();
        // 仅当当前模式仍是本窗口设置的模式时，恢复为附加前的模式
        if (allMode == mCurSoftInputMode && allMode != mLastSoftInputMode) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).getWindow().setSoftInputMode(mLastSoftInputMode);
            }
        }
    }

    public IWindowMonitor getWindowMonitor() {
        return mMonitor;
    }

    /**
     * Ignores null and any monitor equal to one already in the list, so repeated registration does
     * not double its callbacks.
     */
    public static void addGlobalMonitor(IGlobalWindowMonitor globalMonitor) {
        if (globalMonitor == null) {
            return;
        }
        if (!sGlobalMonitors.contains(globalMonitor)) {
            sGlobalMonitors.add(globalMonitor);
        }
    }

    public static void removeGlobalMonitor(IGlobalWindowMonitor globalMonitor) {
        if (globalMonitor == null) {
            return;
        }
        sGlobalMonitors.remove(globalMonitor);
    }

    private void storeLastSoftInputMode() {
        if (getContext() instanceof Activity) {
            mLastSoftInputMode = getSoftInputMode();
        }
    }

    /**
     * Reads the live mode from the Activity window; other contexts report ADJUST_PAN, so the
     * comparisons in setSoftInputMode and resetSoftInputMode see that value.
     */
    private int getSoftInputMode() {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            return activity.getWindow().getAttributes().softInputMode;
        }

        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    private void onMonitorCreate() {
        for (IGlobalWindowMonitor monitor : sGlobalMonitors) {
            monitor.onWindowCreate(this);
        }
    }

    private void onMonitorShown() {
        for (IGlobalWindowMonitor monitor : sGlobalMonitors) {
            monitor.onShown(this);
        }
    }

    private void onMonitorHidden() {
        for (IGlobalWindowMonitor monitor : sGlobalMonitors) {
            monitor.onHidden(this);
        }
    }

    private void onMonitorDetach() {
        for (IGlobalWindowMonitor monitor : sGlobalMonitors) {
            monitor.onDetach(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posting to the main thread makes monitors run after this layout pass returns, using the
        // layout values captured from it.
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // 仅在窗口铺满屏幕高度且没有弹窗时通知全局监视器
                if (ScreenUtils.getInstance().getHeightPixels() <= bottom) {
                    // Example: on a 2000-pixel screen, a window whose bottom is 2000 passes the
                    // height check, while one ending at 1400 does not. The field is read instead
                    // of the getter, so no dialog manager is created here.
                    if (mDialogLinkManager != null && mDialogLinkManager.isDialogShowing()) {
                        return;
                    }
                    for (IGlobalWindowMonitor monitor : sGlobalMonitors) {
                        monitor.onLayout(changed, left, top, right, bottom);
                    }
                }
            }
        });
    }

    /**
     * Window数据监视器
     */
    public interface IWindowMonitor {
        long getShowStartTime();

        long getShowTime();
    }

    /**
     * Times come from uptimeMillis, which does not advance in deep sleep. getShowTime is 0 until
     * the first hide and keeps the last duration while the window is shown again.
     */
    private static class WindowMonitor implements IWindowMonitor {
        private long mShowStartTime;
        private long mShowTime;

        void onShown() {
            mShowStartTime = SystemClock.uptimeMillis();
        }

        void onHidden() {
            mShowTime = SystemClock.uptimeMillis() - mShowStartTime;
        }

        @Override
        public long getShowStartTime() {
            return mShowStartTime;
        }

        @Override
        public long getShowTime() {
            return mShowTime;
        }
    }


    /**
     * Keyboard-resize state: the bar heights and the starting height are read once, on the first
     * global layout after assisting begins, and usableHeightPrevious holds the last measured
     * usable height.
     */
    private int usableHeightPrevious;
    private int statusBarHeight;
    private int navigatorBarHeight;
    private boolean mIsAssisted = false;
    private FrameLayout.LayoutParams frameLayoutParams;
    private boolean isfirst = true;

    /**
     * Registered only while assisted; the first callback captures the bar heights and the current
     * height as the starting usable height, and every callback then checks for a change.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (isfirst) {
                statusBarHeight = StatusBarManager.INSTANCE.getStatusBarHeight(getContext());
                navigatorBarHeight = SystemUtils.getNavigationBarHeight(getContext());
                usableHeightPrevious = getHeight();
                isfirst = false;
            }
            possiblyResizeChildOfContent();
        }
    };

    /**
     * The flag keeps the listener from being registered twice. getLayoutParams must return
     * FrameLayout.LayoutParams, or the cast throws.
     */
    public void assistWindow(View window) {
        if (mIsAssisted == true) {
            return;
        }

        mIsAssisted = true;
        getViewTreeObserver().addOnGlobalLayoutListener(mListener);
        frameLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
    }

    private void resetAssist() {
        mIsAssisted = false;
        getViewTreeObserver().removeOnGlobalLayoutListener(mListener);
    }

    /**
     * Acts only when the usable height changed since the last call. A drop of more than a quarter
     * of the root height counts as the keyboard being shown: with a root of 2000 and a usable
     * height of 1200, the difference of 800 exceeds 500, so the window height becomes 1200.
     */
    public void possiblyResizeChildOfContent() {
        // 键盘弹出后 键盘上部分的高度
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightNow;
            } else {
                // keyboard probably just became hidden
                int height = computeOriginalHeight(usableHeightNow, usableHeightSansKeyboard);

                // Keyboard-hidden example: root 2000, navigation bar 100, usable 1900 gives 1900,
                // or 2000 if the navigation bar is to be hidden. The status bar height is then
                // subtracted only when the bar is not translucent.
                if (!StatusBarManager.INSTANCE.isTranslucent(DefaultWindow.this)) {
                    height -= statusBarHeight;
                }

                frameLayoutParams.height = height;
            }

            // setLayoutParams requests a new layout at the new height; usableHeightPrevious is
            // updated so the next global layout with the same visible frame does nothing.
            setLayoutParams(frameLayoutParams);

            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Height of the visible display frame, with the status bar added back on KITKAT and above.
     * Example: top 60, bottom 1260 and a status bar of 60 give 1260.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            return (r.bottom - r.top) + statusBarHeight;
        } else {
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            return (r.bottom - r.top);
        }
    }

    /**
     * 键盘收起后窗口应恢复的高度，按是否需要扣除导航栏高度计算。
     */
    private int computeOriginalHeight(int usableHeightNow, int usableHeightSansKeyboard) {

        // Returns the full root height unless the gap equals exactly the navigation bar (plus the
        // status bar before KITKAT); then the navigation bar is taken off, except on KITKAT and
        // above when it is to be hidden. Example before KITKAT: root 2000, usable 1840, navigation
        // bar 100 and status bar 60 give 1900.
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (usableHeightSansKeyboard == (usableHeightNow + this.navigatorBarHeight)) {

                if (isNeedHideNavigationBar()) {
                    height = usableHeightSansKeyboard;
                } else {
                    height = usableHeightSansKeyboard - this.navigatorBarHeight;
                }
            } else {
                height = usableHeightSansKeyboard;
            }
        } else {
            if (usableHeightSansKeyboard == (usableHeightNow + this.navigatorBarHeight + this.statusBarHeight)) {
                height = usableHeightSansKeyboard - this.navigatorBarHeight;
            } else {
                height = usableHeightSansKeyboard;
            }

        }
        return height;
    }

    /**
     * 判断一个窗口真的可见
     * @param recycleView 窗口对应的任何一个视图
     * @return 所在窗口当前是否处于前台
     */
    public static boolean isHisWindowRealVisble(IRecycleView recycleView) {
        // A DefaultWindow answers for itself, and any other view walks up its parents to the
        // nearest DefaultWindow. A view with no such ancestor, or an object that is not a View,
        // gives false.
        if (recycleView instanceof DefaultWindow) {
            return ((DefaultWindow) recycleView).mIsWindowInForeground;
        }

        if (recycleView instanceof View) {
            ViewParent parent = ((View) recycleView).getParent();
            while (parent != null) {
                if (parent instanceof DefaultWindow) {
                    return ((DefaultWindow) parent).mIsWindowInForeground;
                }
                parent = parent.getParent();
            }
        }
        return false;
    }

    /**
     * Set by onWindowRealVisible and cleared by onWindowInvisible; this is tracked separately from
     * mCurWindowShow.
     */
    protected boolean mIsWindowInForeground;

    @Override
    public void onWindowRealVisible() {
        // Logs the old flag as 1 or 0, then updates the flag before the superclass runs, so
        // anything the superclass triggers sees the new value.
        MLog.info(getName(), "onWindowRealVisible oldFlag:%d", mIsWindowInForeground ? 1 : 0);
        mIsWindowInForeground = true;
        super.onWindowRealVisible();
    }

    @Override
    public void onWindowInvisible() {
        MLog.info(getName(), "onWindowInvisble oldFlag:%d", mIsWindowInForeground ? 1 : 0);
        mIsWindowInForeground = false;
        super.onWindowInvisible();
    }

    public boolean getCurWindowShow() {
        return mCurWindowShow;
    }

}
