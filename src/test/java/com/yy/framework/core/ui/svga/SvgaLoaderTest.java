/*
 * Robolectric tests of SvgaLoader against temporary files and an HttpServer started for each test
 * on a free port of 127.0.0.1. The server records each request URI, waits on mRelease and
 * mDelayMillis, then answers paths ending in .svga with svgaBytes and any other path with a 4x4
 * PNG. Loads are awaited through LoadResult and SvgaTestSupport.await, which keeps idling the main
 * looper. tearDown stops the server and clears the static load metric and loader provider that
 * some tests set.
 */
package com.yy.framework.core.ui.svga;

import static com.yy.framework.core.ui.svga.SvgaTestSupport.await;
import static com.yy.framework.core.ui.svga.SvgaTestSupport.svgaBytes;
import static com.yy.framework.core.ui.svga.SvgaTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.opensource.svgaplayer.hago.SVGADrawable;
import com.opensource.svgaplayer.hago.SVGAParser;
import com.opensource.svgaplayer.hago.SVGAVideoEntity;
import com.sun.net.httpserver.HttpServer;
import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.SettingFlagBaseKeys;
import com.yy.base.utils.SettingFlags;
import com.yy.framework.core.ui.svga.SvgaTestSupport.LoadResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SvgaLoaderTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /**
     * Server threads add to it while the test thread reads it, hence a copy-on-write list.
     */
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    /**
     * Starts at count zero, so requests pass at once unless a test swaps in a latch of one to hold
     * replies; volatile because handler threads read what the test thread writes.
     */
    private volatile CountDownLatch mRelease = new CountDownLatch(0);
    private volatile long mDelayMillis;
    private HttpServer mServer;
    private String mBase;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimeContext.sApplicationContext = mActivity.getApplicationContext();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back for mBase.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mRequests.add(exchange.getRequestURI().toString());
            try {
                // The wait gives up after 10 seconds, so a held request still gets answered; an
                // interrupt is re-flagged rather than dropped.
                mRelease.await(10, TimeUnit.SECONDS);
                Thread.sleep(mDelayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Chosen by path only: /anim.svga gets SVGA bytes, and /pic.png?width=.. has path
            // /pic.png and gets the PNG.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".svga") ? svgaBytes() : png.toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool serves requests on separate threads, so one held or delayed reply does not
        // block the others.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        SvgaLoader.setLoadMetric(null);
        SvgaLoader.setLoaderProvider(null);
    }

    /**
     * The view is set as content and the looper idled, so it is attached and laid out, unlike a
     * newly built view.
     */
    private YYSvgaImageView attachedView() {
        YYSvgaImageView view = new YYSvgaImageView(mActivity);
        mActivity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * Passes 0 as the fourth argument and waits until the callback has answered.
     */
    private LoadResult load(YYSvgaImageView view, String url, boolean autoPlay, int errorId,
            Drawable placeholder, Drawable error) throws InterruptedException {
        LoadResult result = new LoadResult();
        SvgaLoader.load(view, url, autoPlay, 0, errorId, placeholder, error, result);
        await(() -> result.done);
        return result;
    }

    @Test
    public void localSvgaIsShownAndPlayedThenComesFromEitherCache() throws Exception {
        // The same checks run with the memory option off and then on.
        for (boolean memoryOpt : new boolean[] {false, true}) {
            SettingFlags.putBoolean(SvgaMemoryOptSwitch.KEY_SVGA_MEMORY_OPT, memoryOpt);
            File file = writeFile(mTemp.getRoot(), "local" + memoryOpt + ".svga", svgaBytes());
            YYSvgaImageView view = attachedView();
            LoadResult first = load(view, file.getPath(), true, 0, null, null);
            assertNotNull(first.entity);
            assertSame(first.entity, ((SVGADrawable) view.getDrawable()).getVideoItem());
            assertTrue(view.isAnimating());

            // The file is deleted, so the second load can only succeed from a cache and must hand
            // back the very same entity.
            assertTrue(file.delete());
            YYSvgaImageView detached = new YYSvgaImageView(mActivity);
            LoadResult second = load(detached, file.getPath(), true, 0, null, null);
            assertSame(first.entity, second.entity);
            assertSame(first.entity, ((SVGADrawable) detached.getDrawable()).getVideoItem());
            // A view that is not attached gets the drawable but does not start playing, even with
            // autoplay on.
            assertFalse(detached.isAnimating());
        }
    }

    @Test
    public void failuresShowTheErrorImageBeforeThePlaceholder() throws Exception {
        Drawable placeholder = new ColorDrawable(Color.GRAY);
        Drawable error = new ColorDrawable(Color.RED);
        int errorId = android.R.drawable.ic_delete;
        YYSvgaImageView view = new YYSvgaImageView(mActivity);

        // An empty url fails, and the error drawable wins over the error resource id also given.
        assertNotNull(load(view, "", false, errorId, placeholder, error).error);
        assertSame(error, view.getDrawable());

        // Without an error drawable, the error resource id is shown.
        assertNotNull(load(view, "missing.svga", false, errorId, placeholder, null).error);
        assertEquals(errorId, shadowOf(view.getDrawable()).getCreatedFromResId());

        // An unsupported scheme with neither error drawable nor id falls back to the placeholder.
        assertNotNull(load(view, "ftp://127.0.0.1/a.png", false, 0, placeholder, null).error);
        assertSame(placeholder, view.getDrawable());

        File text = writeFile(mTemp.getRoot(), "text.svga", "not an animation".getBytes());
        // The view is cleared first, so the placeholder seen afterwards comes from this failed
        // parse.
        view.setImageDrawable(null);
        assertNotNull(load(view, text.getPath(), false, 0, placeholder, null).error);
        assertSame(placeholder, view.getDrawable());
    }

    @Test
    public void httpSvgaIsFetchedBehindThePlaceholderAndImagesLoadAsBitmaps() throws Exception {
        YYSvgaImageView view = attachedView();
        Drawable placeholder = new ColorDrawable(Color.GRAY);
        // A latch of one holds the server's reply, so the placeholder can be seen while the fetch
        // is still open.
        mRelease = new CountDownLatch(1);
        LoadResult svga = new LoadResult();
        SvgaLoader.load(view, mBase + "/anim.svga", false, 0, 0, placeholder, null, svga);
        await(() -> view.getDrawable() == placeholder);
        mRelease.countDown();
        await(() -> svga.done);
        assertNotNull(svga.entity);
        assertTrue(view.getDrawable() instanceof SVGADrawable);

        LoadResult image = load(view, mBase + "/pic.png", false, 0, null, null);
        assertNull(image.error);
        assertNull(image.entity);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        // Image requests get the view's width and height appended as a query; index 1 is the
        // request after /anim.svga.
        assertEquals("/pic.png?width=" + view.getWidth() + "&height=" + view.getHeight(), mRequests.get(1));
    }

    @Test
    public void loadWithoutAViewParses() throws Exception {
        File file = writeFile(mTemp.getRoot(), "noview.svga", svgaBytes());
        LoadResult result = new LoadResult();
        // Loading with only a context and no view still parses and answers the callback.
        SvgaLoader.load(mActivity, file.getPath(), result);
        await(() -> result.done);
        assertNotNull(result.entity);
    }

    @Test
    public void networkLoadsAreReportedAndTheV2LoaderMakesOneRequestPerUrl() throws Exception {
        List<String> reports = new CopyOnWriteArrayList<>();
        // The metric records url and success; the cost is ignored here.
        SvgaLoader.setLoadMetric((url, success, cost) -> reports.add(url + " " + success));
        load(new YYSvgaImageView(mActivity), mBase + "/metric.svga", false, 0, null, null);
        assertEquals(List.of(mBase + "/metric.svga true"), reports);

        SvgaLoader.getShareParser().decodeFromURL(new URL(mBase + "/shared.svga"), new SVGAParser.ParseCompletion() {
            public void onComplete(SVGAVideoEntity videoItem) {
            }

            public void onError() {
            }
        });
        // Checked without waiting, right after decodeFromURL returns, so the shared parser's
        // network load is expected to have reported by then.
        assertEquals(mBase + "/shared.svga true", reports.get(1));

        // A provider returning true switches loads to the V2 loader; the 500 ms delay keeps the
        // first request open while the second load for the same url starts.
        SvgaLoader.setLoaderProvider(() -> true);
        mDelayMillis = 500;
        LoadResult first = new LoadResult();
        LoadResult second = new LoadResult();
        SvgaLoader.load(mActivity, mBase + "/v2.svga", first);
        SvgaLoader.load(mActivity, mBase + "/v2.svga", second);
        await(() -> first.done && second.done);
        assertNotNull(first.entity);
        assertSame(first.entity, second.entity);
        // Both loads get one entity from a single request, and the third report shows the shared
        // request is reported once.
        assertEquals(1, mRequests.stream().filter("/v2.svga"::equals).count());
        assertEquals(List.of(mBase + "/metric.svga true", mBase + "/shared.svga true", mBase + "/v2.svga true"), reports);
    }

    @Test
    public void nothingLoadsWhileSvgIsDisabled() throws Exception {
        // With SVG turned off, the load must answer neither way.
        SettingFlags.putBoolean(SettingFlagBaseKeys.KEY_ENABLE_SVG, false);
        File file = writeFile(mTemp.getRoot(), "off.svga", svgaBytes());
        YYSvgaImageView view = new YYSvgaImageView(mActivity);
        LoadResult result = new LoadResult();
        SvgaLoader.load(view, file.getPath(), result);
        // The sleep and idle give any background load time to answer; the callback must still not
        // have run and the view must hold no drawable.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(result.done);
        assertNull(view.getDrawable());
    }
}
