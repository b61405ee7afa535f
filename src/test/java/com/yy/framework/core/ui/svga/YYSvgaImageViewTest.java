/*
 * Robolectric tests for how YYSvgaImageView keeps, drops and restores its SVGA animation when it
 * is detached, hidden or touched from another thread. setUp puts the view in a DefaultWindow shown
 * by an activity, turns the recycle flag on, then loads a generated SVGA file through SvgaLoader
 * and waits for it, leaving mView animating with mDrawable. Each test then changes attachment or
 * visibility and checks isAnimating and either the drawable itself or only its video item. The
 * tests use assertSame because which of these two objects survives is the behavior being tested.
 */
package com.yy.framework.core.ui.svga;

import static com.yy.framework.core.ui.svga.SvgaTestSupport.await;
import static com.yy.framework.core.ui.svga.SvgaTestSupport.svgaBytes;
import static com.yy.framework.core.ui.svga.SvgaTestSupport.writeFile;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.opensource.svgaplayer.hago.SVGADrawable;
import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.SettingFlags;
import com.yy.framework.core.ui.DefaultWindow;
import com.yy.framework.core.ui.svga.SvgaTestSupport.LoadResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs in a JVM of its own, so the recycle flag is on when YYSvgaImageView loads. */
@RunWith(RobolectricTestRunner.class)
public class YYSvgaImageViewTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private Activity mActivity;
    private DefaultWindow mWindow;
    private YYSvgaImageView mView;
    private SVGADrawable mDrawable;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Filled in before the flag and the view are touched, so code that reads the static
        // application context finds this activity's.
        RuntimeContext.sApplicationContext = mActivity.getApplicationContext();
        // Switches on the recycle setting that the visibility test below depends on.
        SettingFlags.putBoolean("key_auto_recycle_svga", true);
        mWindow = new DefaultWindow(mActivity, null, "Svga");
        mView = new YYSvgaImageView(mActivity);
        mWindow.addView(mView);
        mActivity.setContentView(mWindow);
        LoadResult result = new LoadResult();
        // Writes the test animation to a temporary file and loads it by path, and result records
        // when loading has finished.
        SvgaLoader.load(mView, writeFile(mTemp.getRoot(), "a.svga", svgaBytes()).getPath(), true, 0, 0, null, null, result);
        // The drawable is read only after the result reports done, since it is not set before
        // then.
        await(() -> result.done);
        // Kept so the tests can check whether this exact drawable, or only its video item, comes
        // back.
        mDrawable = (SVGADrawable) mView.getDrawable();
        // Precondition for every test: once loaded while attached, the view is playing.
        assertTrue(mView.isAnimating());
    }

    @Test
    public void svgaSurvivesDetachAndRestartsOnAttach() {
        // Detaching stops playback but, as the next checks show, does not drop the drawable.
        mWindow.removeView(mView);
        assertFalse(mView.isAnimating());
        FrameLayout other = new FrameLayout(mActivity);
        // The new parent is made the content view first, so adding the view attaches it to a
        // window again and restarts it.
        mActivity.setContentView(other);
        other.addView(mView);
        assertSame(mDrawable, mView.getDrawable());
        assertTrue(mView.isAnimating());

        // In the stub, setting the same video item builds a new SVGADrawable, so the reattach
        // check below is against this newer drawable, not mDrawable.
        mView.setVideoItem(mDrawable.getVideoItem());
        SVGADrawable current = (SVGADrawable) mView.getDrawable();
        other.removeView(mView);
        other.addView(mView);
        assertSame(current, mView.getDrawable());
    }

    @Test
    public void hiddenWindowRecyclesTheSvgaAndShowingItBringsItBack() {
        // Hiding the parent window, not the view itself, is enough to clear the drawable and stop
        // playback.
        mWindow.setVisibility(View.INVISIBLE);
        assertNull(mView.getDrawable());
        assertFalse(mView.isAnimating());
        mWindow.setVisibility(View.VISIBLE);
        // Compares video items, not drawables, because the restored drawable may be a new object
        // built from the kept item.
        assertSame(mDrawable.getVideoItem(), ((SVGADrawable) mView.getDrawable()).getVideoItem());
        assertTrue(mView.isAnimating());

        // Runs the same recycle and restore by calling the view directly instead of changing
        // window visibility.
        mView.onWindowInvisible();
        assertNull(mView.getDrawable());
        mView.recoveryViewDrawable();
        assertSame(mDrawable.getVideoItem(), ((SVGADrawable) mView.getDrawable()).getVideoItem());
    }

    @Test
    public void tagsSetOffTheMainThreadArePosted() throws Exception {
        int key = 0x7f010001;
        Thread worker = new Thread(() -> mView.setTag(key, "late"));
        worker.start();
        worker.join();
        // A tag set off the main thread is posted, and posted work waits until the main looper is
        // idled, so the tag is still missing after the worker ends.
        assertNull(mView.getTag(key));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("late", mView.getTag(key));
    }
}
