/*
 * Robolectric tests of YYDialog's static bookkeeping and listener order: the show and hide
 * callback and hasDialogShowing across two dialogs and hideAllDialog, the order of global
 * listener, own listener and N_DIALOG_DISMISS broadcast on dismiss, and of global then own
 * listener on cancel. Each listener check runs twice on the same dialog, so listeners must still
 * fire on the second show. tearDown resets each static hook and the other-pop flag, since tests
 * set them through static setters.
 */
package com.yy.framework.core.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.framework.core.ui.dialog.frame.YYDialog.YYDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YYDialogTest {
    private final List<String> mEvents = new ArrayList<>();
    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        YYDialog.setGlobalDialogDismissListener(null);
        YYDialog.setGlobalDialogCancelListener(null);
        YYDialog.setOnDialogShowCallback(null);
        YYDialog.setOtherPopShowing(false);
    }

    @Test
    public void shownDialogsAreTrackedAndHiddenTogether() {
        YYDialog.setOnDialogShowCallback(new YYDialog.OnDialogShowCallback() {
            public void onDialogShow(Dialog dialog) { mEvents.add("show"); }
            public void onDialogHide(Dialog dialog) { mEvents.add("hide"); }
        });
        assertFalse(YYDialog.hasDialogShowing());
        // The other-pop flag alone makes hasDialogShowing true, and it is cleared before the real
        // dialogs are shown.
        YYDialog.setOtherPopShowing(true);
        assertTrue(YYDialog.hasDialogShowing());
        YYDialog.setOtherPopShowing(false);

        YYDialog first = new YYDialog(mActivity);
        YYDialog second = new YYDialog(mActivity);
        first.show();
        second.show();
        assertTrue(YYDialog.hasDialogShowing());

        // The looper is idled before checking, so work posted by the hides has run.
        YYDialog.hideAllDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing() || second.isShowing());
        assertFalse(YYDialog.hasDialogShowing());
        // One show per show call, then one hide for each dialog that hideAllDialog closes.
        assertEquals(List.of("show", "show", "hide", "hide"), mEvents);
    }

    @Test
    public void dismissRunsGlobalThenOwnListenerThenBroadcasts() {
        // Registered on the global NotificationCenter; its entry must come after both listeners
        // once the looper is idled.
        NotificationCenter.getGlobalInstance().registerObserver(NotificationDef.N_DIALOG_DISMISS,
                notification -> mEvents.add("broadcast"));
        YYDialog.setGlobalDialogDismissListener(dialog -> mEvents.add("global"));
        YYDialog dialog = new YYDialog(mActivity);
        dialog.setOnDismissListener(d -> mEvents.add("own"));
        dialog.show();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("global", "own", "broadcast"), mEvents);
        // A second show and dismiss repeat all three entries, so no listener is dropped after the
        // first dismiss.
        dialog.show();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("global", "own", "broadcast", "global", "own", "broadcast"), mEvents);
    }

    @Test
    public void cancelRunsGlobalThenOwnListener() {
        YYDialog.setGlobalDialogCancelListener(dialog -> mEvents.add("global"));
        YYDialog dialog = new YYDialog(mActivity);
        dialog.setOnCancelListener(d -> mEvents.add("own"));
        dialog.show();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("global", "own"), mEvents);
        dialog.show();
        // Cancel gives global then own, again on the second round, and no dismiss entries are
        // recorded here.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("global", "own", "global", "own"), mEvents);
    }
}
