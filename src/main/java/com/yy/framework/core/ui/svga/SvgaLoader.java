/*
 * Puts SVGA animations or plain images into an SVGAImageView, or decodes an SVGA for a callback
 * alone. The public load overloads check the view and, only when the svga setting flag is on, hand
 * off to a background task. That task routes the url: an empty url fails, a ".svga" url or an
 * existing file goes to the SVGA path, another "http" url is loaded as a bitmap, and anything else
 * fails. The SVGA path reads an in-memory cache first; on a miss it parses in another background
 * task, from the network, a file stream or the parser's own url handling, and caches the result.
 * View updates and callbacks are delivered on the main thread, and static state holds the shared
 * parser, its downloader, a load metric listener and a loader provider.
 */
package com.yy.framework.core.ui.svga;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.core.view.ViewCompat;

import com.opensource.svgaplayer.hago.SVGADrawable;
import com.opensource.svgaplayer.hago.SVGAImageView;
import com.opensource.svgaplayer.hago.SVGAParser;
import com.opensource.svgaplayer.hago.SVGAVideoEntity;
import com.yy.base.env.RuntimeContext;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.SettingFlagBaseKeys;
import com.yy.base.utils.URLUtils;
import com.yy.base.utils.YYFileUtils;
import com.yy.base.utils.YYImageUtils;
import com.yy.framework.core.ui.svga.request.SingleRequestManager;

import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;

public class SvgaLoader {

    private static final String TAG = "SvgaLoader";

    /**
     * Built lazily in getShareParser with double-checked locking; volatile keeps other threads
     * from seeing a half-built parser.
     */
    private static volatile SVGAParser shareParser;
    /**
     * Created together with shareParser; setLoadMetric updates it only once it exists.
     */
    private static SvgaDownloader svgaDownloader;
    /**
     * Only one of the two caches is used per call, chosen by SvgaMemoryOptSwitch, so entries
     * stored while the switch was on are not found while it is off, and the reverse.
     */
    private static SvgaLruCache<SVGAVideoEntity> mSvgaLruCache;
    private static SvgaCache<SVGAVideoEntity> mSvgaCache;
    /**
     * Read by loadSvgaFromNet for both the delegate path and the v2 request task.
     */
    private static SvgaLoadListener sLoadListener;
    /**
     * Null until set; getProvider then fills in a provider that answers false.
     */
    private static SvgaLoaderProvider loaderProvider;

    public static void load(final SVGAImageView svgaImageView, final String url) {
        load(svgaImageView, url, false);
    }

    /**
     * autoPlaySvga = true starts the animation once loaded if the view is attached.
     */
    public static void load(final SVGAImageView svgaImageView, final String url,
            final boolean autoPlaySvga) {
        // Ids of 0 mean no placeholder or error image, because only ids greater than 0 are
        // applied.
        load(svgaImageView, url, autoPlaySvga, 0, 0);
    }

    public static void load(SVGAImageView svgaImageView, String url, final boolean autoPlaySvga,
            int placeholderId, int errorId) {
        load(svgaImageView, url, autoPlaySvga, placeholderId, errorId, null, null, null);

    }

    public static void load(SVGAImageView svgaImageView, String url, ISvgaLoadCallback callback) {
        load(svgaImageView, url, false, 0, 0, null, null, callback);
    }

    public static void load(SVGAImageView svgaImageView, String url, @DrawableRes int placeholderId) {
        load(svgaImageView, url, false, placeholderId, 0, null, null, null);
    }

    /**
     * A null view throws in debuggable builds and otherwise reports failure to the callback. When
     * enableSvg() is false, nothing happens and the callback is never called.
     */
    public static void load(final SVGAImageView svgaImageView, final String url,
            final boolean autoPlaySvga, final int placeholderId, final int errorId,
            final Drawable placeholderDrawable, final Drawable errorDrawable,
            final ISvgaLoadCallback callback) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(TAG, "url=%s", url);
        }
        if (svgaImageView == null) {
            if (RuntimeContext.sIsDebuggable) {
                throw new NullPointerException("SVGAImageView is null");
            } else if (callback != null) {
                callback.onFailed(new NullPointerException("SVGAImageView is null"));
            }
            return;
        }
        if (SettingFlagBaseKeys.enableSvg()) {
            YYTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadAsync(svgaImageView, url, autoPlaySvga, placeholderId, errorId,
                            placeholderDrawable, errorDrawable, callback);
                }
            });
        }
    }

    private static void load(final SVGAImageView svgaImageView, final String url,
            final boolean autoPlaySvga, final int placeholderId, final int errorId,
            final Drawable placeholderDrawable, final Drawable errorDrawable,
            final ISvgaLoadCallback callback, final boolean isWhite) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(TAG, "url=%s", url);
        }
        if (svgaImageView == null) {
            if (RuntimeContext.sIsDebuggable) {
                throw new NullPointerException("SVGAImageView is null");
            } else if (callback != null) {
                callback.onFailed(new NullPointerException("SVGAImageView is null"));
            }
            return;
        }
        if (SettingFlagBaseKeys.enableSvg()) {
            YYTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadAsync(svgaImageView, url, autoPlaySvga, placeholderId, errorId,
                            placeholderDrawable, errorDrawable, callback);
                }
            });
        }
    }

    private static void loadAsync(SVGAImageView svgaImageView, String url, boolean autoPlaySvga,
            int placeholderId, int errorId, Drawable placeholderDrawable, Drawable errorDrawable,
            ISvgaLoadCallback callback) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(TAG, "loadAsync url=%s", url);
        }
        if (TextUtils.isEmpty(url)) {
            setErrorImage(svgaImageView, placeholderId, errorId, placeholderDrawable,
                    errorDrawable);
            onSvgaLoadFailed(callback, new IllegalArgumentException(
                    "argument is illegal with url " + url));
        } else if (url.endsWith(".svga") || isFilePath(url)) {
            loadSvga(svgaImageView, url, autoPlaySvga, placeholderId, errorId, placeholderDrawable,
                    errorDrawable, callback);
        } else if (url.startsWith("http")) {
            // plain image url, loaded as a bitmap
            setPlaceholder(svgaImageView, placeholderId, placeholderDrawable);
            String thumbUrl = url + YYImageUtils.getThumb(svgaImageView, true, url);
            ImageLoader.loadBitmap(svgaImageView.getContext(), thumbUrl,
                    new ImageLoader.BitmapLoadListener() {
                        public void onLoadFailed(Exception e) {
                            MLog.error(TAG, e);
                            setErrorImage(svgaImageView, placeholderId, errorId, placeholderDrawable,
                                    errorDrawable);
                            onSvgaLoadFailed(callback, e);
                        }

                        public void onResourceReady(Bitmap bitmap) {
                            Drawable drawable = new BitmapDrawable(bitmap);
                            setImageDrawable(svgaImageView, drawable);
                            // The bitmap path finishes with a null entity, so callbacks must
                            // handle null in onFinished.
                            onSvgaLoadFinished(callback, null);
                        }
                    });
        } else {
            setErrorImage(svgaImageView, placeholderId, errorId, placeholderDrawable,
                    errorDrawable);
            onSvgaLoadFailed(callback, new IllegalArgumentException(
                    "argument is illegal with url " + url));
        }
    }

    /**
     * Checks the file system on each call rather than looking at the string.
     */
    private static boolean isFilePath(String url) {
        return YYFileUtils.isPathExist(url);
    }

    private static void loadSvga(final SVGAImageView svgaImageView, final String url,
            final boolean autoPlaySvga, final int placeholderId, final int errorId,
            final Drawable placeholderDrawable, final Drawable errorDrawable,
            final ISvgaLoadCallback callback) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(TAG, "loadSvga url=%s", url);
        }
        // On a cache hit, the drawable and callback are applied at once with no placeholder step.
        SVGAVideoEntity entity = getFromCache(url);
        if (entity != null) {
            SVGADrawable drawable = new SVGADrawable(entity);
            setSvgaDrawable(svgaImageView, drawable, autoPlaySvga);
            onSvgaLoadFinished(callback, entity);
        } else {
            setPlaceholder(svgaImageView, placeholderId, placeholderDrawable);
            // Each miss gets its own parser rather than the shared one, and two loads that miss at
            // the same moment each parse the url.
            final SVGAParser parser = new SVGAParser(svgaImageView.getContext());
            final SVGAParser.ParseCompletion listener = new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                    // The entity is cached before display so later loads of the same url take the
                    // hit branch.
                    putToCache(url, videoItem);
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    setSvgaDrawable(svgaImageView, drawable, autoPlaySvga);
                    onSvgaLoadFinished(callback, videoItem);
                }

                @Override
                public void onError() {
                    MLog.info(TAG, "load svga error: %s", url);
                    setErrorImage(svgaImageView, placeholderId, errorId, placeholderDrawable,
                            errorDrawable);
                    onSvgaLoadFailed(callback, new Exception("parse svga failed"));
                }
            };
            YYTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    parseUriInSubThread(url, parser, listener);
                }
            });
        }
    }

    /**
     * Runs on a background task. Http urls go to loadSvgaFromNet, existing files are parsed from a
     * stream, and any other url is passed to parser.parse unchanged.
     */
    private static void parseUriInSubThread(final String url, final SVGAParser parser,
            final SVGAParser.ParseCompletion listener) {
        if (url.startsWith("http")) {
            loadSvgaFromNet(url, parser, listener);
        } else if (isFilePath(url)) {
            try {
                final FileInputStream in = new FileInputStream(url);
                // The wrapper forwards the result and then closes the stream on both outcomes.
                parser.parse(in, url, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onError() {
                        if (listener != null) {
                            listener.onError();
                        }
                        try {
                            in.close();
                        } catch (Exception e) {
                            MLog.error(TAG, e);
                        }
                    }

                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        if (listener != null) {
                            listener.onComplete(svgaVideoEntity);
                        }
                        try {
                            in.close();
                        } catch (Exception e) {
                            MLog.error(TAG, e);
                        }
                    }
                }, false);
            } catch (Exception e) {
                MLog.error(TAG, e);
                // If opening or parsing the stream throws, parsing is retried by url with the same
                // listener.
                parser.parse(url, listener);
            }
        } else {
            parser.parse(url, listener);
        }
    }

    /**
     * Loads an entity without a view. It reads the cache but never writes to it, and it skips both
     * the enableSvg() check and the url routing of loadAsync.
     */
    public static void load(final Context context, final String url,
            final ISvgaLoadCallback callback) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(TAG, "loadSvga url=%s", url);
        }
        SVGAVideoEntity entity = getFromCache(url);
        if (entity != null) {
            onSvgaLoadFinished(callback, entity);
        } else {
            YYTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final SVGAParser parser = new SVGAParser(context);
                    SVGAParser.ParseCompletion listener = new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                            onSvgaLoadFinished(callback, videoItem);
                        }

                        @Override
                        public void onError() {
                            onSvgaLoadFailed(callback, new Exception("parse svga failed"));
                        }
                    };
                    parseUriInSubThread(url, parser, listener);
                }
            });
        }

    }

    /**
     * Applies the drawable directly on the main thread or posts it there. Autoplay starts only if
     * the view is attached at that moment, so a detached view keeps the drawable but does not
     * animate.
     */
    private static void setSvgaDrawable(final SVGAImageView svgaImageView,
            final SVGADrawable drawable, final boolean autoPlaySvga) {
        if (svgaImageView == null) {
            MLog.error(TAG, "setSvgaDrawable svgaImageView is null");
            return;
        }
        if (YYTaskExecutor.isMainThread()) {
            setInnerImageDrawable(svgaImageView, drawable);
            if (autoPlaySvga && ViewCompat.isAttachedToWindow(svgaImageView)) {
                svgaImageView.startAnimation();
            }
        } else {
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    setInnerImageDrawable(svgaImageView, drawable);
                    if (autoPlaySvga && ViewCompat.isAttachedToWindow(svgaImageView)) {
                        svgaImageView.startAnimation();
                    }
                }
            });
        }
    }

    /**
     * A YYSvgaImageView gets the drawable through setSVGADrawable as well as setImageDrawable.
     */
    private static void setInnerImageDrawable(SVGAImageView svgaImageView, SVGADrawable drawable) {
        if (svgaImageView instanceof YYSvgaImageView) {
            ((YYSvgaImageView) svgaImageView).setSVGADrawable(drawable);
            ((YYSvgaImageView) svgaImageView).setImageDrawable(drawable);
        } else {
            svgaImageView.setImageDrawable(drawable);
        }
    }

    private static void setImageDrawable(final SVGAImageView svgaImageView,
            final Drawable drawable) {
        if (svgaImageView == null) {
            MLog.error(TAG, "setImageDrawable svgaImageView is null");
            return;
        }
        if (YYTaskExecutor.isMainThread()) {
            svgaImageView.setImageDrawable(drawable);
        } else {
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    svgaImageView.setImageDrawable(drawable);
                }
            });
        }
    }

    private static void setImageRes(final SVGAImageView svgaImageView, final int id) {
        if (svgaImageView == null) {
            MLog.error(TAG, "setImageRes svgaImageView is null");
            return;
        }
        if (YYTaskExecutor.isMainThread()) {
            svgaImageView.setImageResource(id);
        } else {
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    svgaImageView.setImageResource(id);
                }
            });
        }
    }

    /**
     * The order is errorDrawable, then errorId, then placeholderDrawable, then placeholderId. For
     * example, with errorId 0 and a placeholderId set, the placeholder is shown on error. If all
     * are unset, the view is left unchanged.
     */
    private static void setErrorImage(SVGAImageView svgaImageView, int placeholderId, int errorId,
            Drawable placeholderDrawable, Drawable errorDrawable) {
        if (errorDrawable != null) {
            setImageDrawable(svgaImageView, errorDrawable);
        } else if (errorId > 0) {
            setImageRes(svgaImageView, errorId);
        } else if (placeholderDrawable != null) {
            setImageDrawable(svgaImageView, placeholderDrawable);
        } else if (placeholderId > 0) {
            setImageRes(svgaImageView, placeholderId);
        }
    }

    private static void setPlaceholder(SVGAImageView svgaImageView, int placeholderId,
            Drawable placeholderDrawable) {
        if (placeholderDrawable != null) {
            setImageDrawable(svgaImageView, placeholderDrawable);
        } else if (placeholderId > 0) {
            setImageRes(svgaImageView, placeholderId);
        }
    }

    /**
     * Returns null until the first putToCache creates the active cache.
     */
    private static SVGAVideoEntity getFromCache(String url) {
        if (SvgaMemoryOptSwitch.isEnable()) {
            if (mSvgaLruCache == null) {
                return null;
            }
            return mSvgaLruCache.get(url);
        } else {
            if (mSvgaCache == null) {
                return null;
            }
            return mSvgaCache.get(url);
        }
    }

    private static void putToCache(String url, SVGAVideoEntity entity) {
        if (SvgaMemoryOptSwitch.isEnable()) {
            if (mSvgaLruCache == null) {
                mSvgaLruCache = new SvgaLruCache<>();
            }
            mSvgaLruCache.put(url, entity);
        } else {
            if (mSvgaCache == null) {
                mSvgaCache = new SvgaCache<>();
            }
            mSvgaCache.put(url, entity);
        }

    }

    /**
     * Ignores a null callback; otherwise onFinished runs on the main thread, directly or posted.
     */
    private static void onSvgaLoadFinished(final ISvgaLoadCallback callback,
            final SVGAVideoEntity entity) {
        if (callback == null) {
            return;
        }
        if (YYTaskExecutor.isMainThread()) {
            callback.onFinished(entity);
        } else {
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(entity);
                }
            });
        }
    }

    private static void onSvgaLoadFailed(final ISvgaLoadCallback callback, final Exception e) {
        if (callback == null) {
            return;
        }
        if (YYTaskExecutor.isMainThread()) {
            callback.onFailed(e);
        } else {
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(e);
                }
            });
        }
    }

    /**
     * The downloader takes the load listener present at creation time, and later setLoadMetric
     * calls update it. The load paths in this class build their own parsers instead.
     */
    public static SVGAParser getShareParser() {
        if (shareParser == null) {
            synchronized (SvgaLoader.class) {
                if (shareParser == null) {
                    shareParser = new SVGAParser(RuntimeContext.sApplicationContext);
                    svgaDownloader = new SvgaDownloader();
                    if (sLoadListener != null) {
                        svgaDownloader.setSvgaLoadListener(sLoadListener);
                    }
                    shareParser.setFileDownloader(svgaDownloader);
                }
            }
        }
        return shareParser;
    }

    private static void loadSvgaFromNet(final String url, final SVGAParser parser,
            final SVGAParser.ParseCompletion listener) {
        // In v2 mode, SingleRequestManager receives a callback adapter and a factory for the
        // request task, and the legacy decoding below is skipped.
        if (getProvider().useV2Loader()){
            SingleRequestManager.INSTANCE.startRequest(url,
                    new SvgaSingleRequestCallback(listener), () -> new SvgaReqTask(url, sLoadListener));
            return;
        }
        SVGAParser.ParseCompletion l;
        if (sLoadListener != null) {
            // When a metric listener is set, results pass through a delegate that carries the url
            // and the metric listener.
            l = new SvgaParseCompletionDelegate(listener, url, sLoadListener);
        } else {
            l = listener;
        }
        try {
            String replaceUrl = URLUtils.replaceUrl(url);
            parser.decodeFromURL(new URL(replaceUrl), l);
        } catch (MalformedURLException e) {
            MLog.error(TAG, e);
            // If the rewritten url is malformed, the original url is handed to parser.parse.
            parser.parse(url, l);
        }
    }

    /**
     * Stored for later network loads, and pushed to the downloader if getShareParser has already
     * built it; otherwise it is applied when the parser is built.
     */
    public static void setLoadMetric(SvgaLoadListener metric) {
        sLoadListener = metric;
        if (svgaDownloader != null) {
            svgaDownloader.setSvgaLoadListener(metric);
        }
    }

    public static void setLoaderProvider(SvgaLoaderProvider provider) {
        loaderProvider = provider;
    }

    /**
     * Saves the default provider into the field, so without setLoaderProvider every network load
     * takes the legacy decodeFromURL path.
     */
    private static SvgaLoaderProvider getProvider() {
        if (loaderProvider == null) {
            loaderProvider = () -> false;
        }
        return loaderProvider;
    }

    public interface SvgaLoaderProvider {
        boolean useV2Loader();
    }
}
