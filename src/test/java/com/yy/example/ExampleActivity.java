/*
 * Runs an example host: onCreate builds a DefaultWindow holding one YYSvgaImageView and starts one
 * SvgaLoader load per comma-separated entry of the svga system property, counting them in
 * mPendingLoads. Each load answer lowers that count. onWindowShown shows a panel, sends BACK, and
 * shows and dismisses a dialog, then sets mStepsDone. Both paths call removeWindowWhenDone, which
 * detaches the window once, when the steps are done and no load is pending, and sets mDone for
 * RunExample to poll. The other UICallBacks methods only print.
 */
package com.yy.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opensource.svgaplayer.hago.SVGAVideoEntity;
import com.yy.base.env.RuntimeContext;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.framework.core.ui.BasePanel;
import com.yy.framework.core.ui.DefaultWindow;
import com.yy.framework.core.ui.UICallBacks;
import com.yy.framework.core.ui.dialog.frame.YYDialog.YYDialog;
import com.yy.framework.core.ui.svga.ISvgaLoadCallback;
import com.yy.framework.core.ui.svga.SvgaLoader;
import com.yy.framework.core.ui.svga.YYSvgaImageView;

/**
 * The host app's part: a window with an SVGA view loading each file or url of the system
 * property "svga", a panel closed by BACK, a dialog, and the window removed at the end.
 */
public class ExampleActivity extends Activity implements UICallBacks {
    private DefaultWindow mWindow;
    /**
     * Loads started but not yet answered; raised before SvgaLoader.load is called, so an answer
     * that arrives during the call still finds its load counted.
     */
    private int mPendingLoads;
    private boolean mStepsDone;
    /**
     * Guards the removal so it runs once even if both paths reach it with the conditions met.
     */
    private boolean mDone;

    /**
     * Shared with RunExample so every line of the run carries the same prefix on standard output.
     */
    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills RuntimeContext's static context and start flag before any framework view is built.
        RuntimeContext.sApplicationContext = getApplicationContext();
        RuntimeContext.sIsAppStartFinished = true;
        // The activity is both the context and the window's UICallBacks controller, so the
        // lifecycle methods below are called for this window.
        mWindow = new DefaultWindow(this, this, "ExampleWindow");
        YYSvgaImageView svgaView = new YYSvgaImageView(this);
        mWindow.addView(svgaView);
        setContentView(mWindow);
        // With no property the default "" splits to one empty entry, which is skipped, so no load
        // starts; "a.svga,,b.svga" starts two loads and leaves mPendingLoads at 2.
        for (String url : System.getProperty("svga", "").split(",")) {
            if (url.isEmpty()) {
                continue;
            }
            mPendingLoads++;
            // Autoplay on, no error resource id, and no placeholder or error drawable, matching
            // the argument order SvgaLoaderTest uses.
            SvgaLoader.load(svgaView, url, true, 0, 0, null, null, new ISvgaLoadCallback() {
                @Override
                public void onFinished(SVGAVideoEntity entity) {
                    // A null entity is how an answer for a plain image arrives, as opposed to a
                    // parsed animation.
                    print("loaded " + url + (entity == null ? " as an image" : " as an SVGA animation"));
                    onLoadAnswered();
                }

                @Override
                public void onFailed(Exception e) {
                    print("failed to load " + url + ": " + e.getMessage());
                    onLoadAnswered();
                }
            });
        }
    }

    /**
     * Success and failure both end here, so every started load brings the count back down by one.
     */
    private void onLoadAnswered() {
        mPendingLoads--;
        removeWindowWhenDone();
    }

    private void removeWindowWhenDone() {
        // Whichever comes later, the last load answer or the end of onWindowShown, performs the
        // removal; with two urls and the window shown first, the answers take the count 2 to 1 to
        // 0 and the second one removes the window.
        if (mStepsDone && mPendingLoads == 0 && !mDone) {
            mDone = true;
            ((ViewGroup) mWindow.getParent()).removeView(mWindow);
        }
    }

    /**
     * Polled by RunExample while it idles the main looper.
     */
    boolean isDone() {
        return mDone;
    }

    @Override
    public void onWindowAttach(AbstractWindow window) {
        print("window attached: " + window.getName());
    }

    @Override
    public void beforeWindowShow(AbstractWindow window) {
        print("window before show");
    }

    /**
     * Once the window shows: a panel closed by BACK, then a dialog.
     */
    @Override
    public void onWindowShown(AbstractWindow window) {
        print("window shown");
        BasePanel panel = new BasePanel(this);
        panel.addView(new TextView(this));
        // Shown without animation, so the panel reports showing at once on the next line.
        mWindow.getPanelLayer().showPanel(panel, false);
        print("panel showing: " + panel.isShowing());
        // Only a BACK release is sent; in PanelLayerTest the release, not the press, hides a panel
        // and is reported as consumed.
        boolean consumed = mWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        print("BACK consumed by the panel: " + consumed);

        // The dialog is shown and dismissed within this call, so hasDialogShowing is read while it
        // is up and the dismiss listener prints right after.
        YYDialog dialog = new YYDialog(this);
        dialog.setOnDismissListener(d -> print("dialog dismissed"));
        dialog.show();
        print("dialog showing: " + YYDialog.hasDialogShowing());
        dialog.dismiss();
        // Set only after all steps; the removal is tried here as well in case every load has
        // already answered or none was started.
        mStepsDone = true;
        removeWindowWhenDone();
    }

    @Override
    public void beforeWindowHide(AbstractWindow window) {
        print("window before hide");
    }

    @Override
    public void onWindowHidden(AbstractWindow window) {
        print("window hidden");
    }

    @Override
    public void onWindowDetach(AbstractWindow window) {
        print("window detached");
    }
}
