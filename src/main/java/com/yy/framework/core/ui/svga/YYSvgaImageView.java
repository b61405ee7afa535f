/*
 * An SVGA player view that animates only while attached to a window and can drop its animation
 * drawable when the window hides, then rebuild it when the window shows again. Attach sets
 * mIsAttachToWindow and restarts a kept mSVGADrawable; detach clears the flag and stops playback.
 * recycleViewDrawable saves the drawable's video and dynamic entities as view tags, clears the
 * image and sets a recycled flag tag, and recoveryViewDrawable reads those tags back through
 * setVideoItem. Both do nothing unless the static auto-recycle switch is on.
 */
package com.yy.framework.core.ui.svga;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;

import com.opensource.svgaplayer.hago.SVGADrawable;
import com.opensource.svgaplayer.hago.SVGADynamicEntity;
import com.opensource.svgaplayer.hago.SVGAImageView;
import com.opensource.svgaplayer.hago.SVGAVideoEntity;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.IRecycleView;
import com.yy.base.memoryrecycle.views.ViewSetTagRunnable;
import com.yy.base.utils.SettingFlags;

import org.jetbrains.annotations.Nullable;

public class YYSvgaImageView extends SVGAImageView implements IRecycleView {
    private final static String TAG = "YYSvgaImageView";

    /**
     * Read once when the class loads; if SettingFlags has not been initialized by then, the switch
     * is false and both recycle and recovery return early.
     */
    private static volatile boolean sAutoRecycleSwitch = SettingFlags.hasInited() && SettingFlags.getBoolean("key_auto_recycle_svga", false);
    /**
     * Tag keys that carry the recycled flag and the saved entities from recycleViewDrawable to
     * recoveryViewDrawable.
     */
    private static final int TAG_KEY_RECYCLE_FLAG_ID = -1313134;
    private static final int TAG_KEY_IMAGE_SVGA_VIDEOENTITY = -1313131;
    private static final int TAG_KEY_IMAGE_SVGA_DYNAMICENTITY = -1313132;
    /**
     * Reinstalled and restarted on each attach; any non-SVGA image, resource or URI clears it.
     */
    private SVGADrawable mSVGADrawable;
    private boolean mIsAttachToWindow;

    public YYSvgaImageView(@Nullable Context context) {
        super(context);
    }

    public YYSvgaImageView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YYSvgaImageView(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public YYSvgaImageView(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only stores the drawable; it is shown and started at the next attach, not now.
     */
    public void setSVGADrawable(SVGADrawable drawable) {
        this.mSVGADrawable = drawable;
    }

    @Override
    protected void onAttachedToWindow() {
        // Set before super so a startAnimation reached during attach passes its guard.
        mIsAttachToWindow = true;
        super.onAttachedToWindow();
        if (mSVGADrawable != null) {
            setImageDrawable(mSVGADrawable);
            startAnimation();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mSVGADrawable = null;
    }

    @Override
    public void setImageURI(@androidx.annotation.Nullable Uri uri) {
        super.setImageURI(uri);
        mSVGADrawable = null;
    }

    @Override
    public void setImageDrawable(@androidx.annotation.Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // A kept mSVGADrawable follows a newly set SVGADrawable, so a reattach restarts the current
        // one; any other image clears it.
        if (!(drawable instanceof SVGADrawable)) {
            mSVGADrawable = null;
        } else if (mSVGADrawable != null) {
            mSVGADrawable = (SVGADrawable) drawable;
        }
    }

    @Override
    public void startAnimation() {
        // A call while detached is dropped, not queued; playback resumes on attach only when
        // mSVGADrawable is set.
        if (isAttachToWindow()) {
            super.startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so any start triggered during detach is ignored.
        mIsAttachToWindow = false;
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void setTag(int key, final Object tag) {
        // Off the main thread the tag is posted, so a getTag right after may still return the old
        // value.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setTag(key, tag);
        } else {
            post(new ViewSetTagRunnable(this, key, tag));
        }
    }

    @Override
    public Object getTag(int key) {
        // A failing base lookup is logged and returns null, which callers treat as no tag.
        try {
            return super.getTag(key);
        } catch (Exception e) {
            MLog.error("YYImageView", e);
        }
        return null;
    }


    public void setBackgroundToNull() {
        super.setBackgroundDrawable(null);
    }

    public Drawable getBackgroundInner() {
        return super.getBackground();
    }

    public boolean isAttachToWindow() {
        return mIsAttachToWindow;
    }

    public boolean closeAutoRecycleDrawables() {
        return false;
    }

    public void onWindowRealVisible() {
        recoveryViewDrawable();
    }

    public void onWindowInvisible() {
        // Only attached views are recycled; a detached view keeps its drawable.
        if (isAttachToWindow()) {
            recycleViewDrawable();
        }
    }

    public void recoveryViewDrawable() {
        if (!sAutoRecycleSwitch) {
            MLog.info(TAG, "recoveryViewDrawable cancel switch is off");
            return;
        }
        Object tagObj = getTag(TAG_KEY_RECYCLE_FLAG_ID);
        // Recovery runs once per recycle because the flag is reset first, and only if no drawable
        // was set in between; otherwise the saved entities stay in the tags.
        if (tagObj instanceof Boolean && (boolean) tagObj) {
            setTag(TAG_KEY_RECYCLE_FLAG_ID, false);
            Drawable drawable = getDrawable();
            if (drawable == null) {
                Object videoItem = getTag(TAG_KEY_IMAGE_SVGA_VIDEOENTITY);
                if (videoItem instanceof SVGAVideoEntity) {
                    Object dynamicItem = getTag(TAG_KEY_IMAGE_SVGA_DYNAMICENTITY);
                    if (dynamicItem instanceof SVGADynamicEntity) {
                        // The dynamic entity is reused only if one was saved; a null dynamic item
                        // fails the instanceof check and the plain overload is used.
                        setVideoItem((SVGAVideoEntity) videoItem, (SVGADynamicEntity) dynamicItem);
                    } else {
                        setVideoItem((SVGAVideoEntity) videoItem);
                    }
                    // Clears the saved entities so the view stops holding them after they are
                    // reinstalled.
                    setTag(TAG_KEY_IMAGE_SVGA_VIDEOENTITY, null);
                    setTag(TAG_KEY_IMAGE_SVGA_DYNAMICENTITY, null);
                    if (isAttachToWindow()) {
                        startAnimation();
                    }
                    MLog.debug(TAG, "recovery svgAimage from view:");
                }
            }

        }
    }

    public int recycleViewDrawable() {
        if (!sAutoRecycleSwitch) {
            MLog.info(TAG, "recycleViewDrawableInner cancel switch is off");
            return 0;
        }
        int size = 0;
        if (closeAutoRecycleDrawables()) {
            return size;
        }
        boolean recycled = false;
        Drawable drawable = getDrawable();
        if (drawable instanceof SVGADrawable) {
            SVGAVideoEntity vi = ((SVGADrawable) drawable).getVideoItem();
            SVGADynamicEntity di = ((SVGADrawable) drawable).getDynamicItem();
            // Saved before setImageDrawable(null), which through the override also clears
            // mSVGADrawable, so a later attach does not reinstall the old drawable.
            setTag(TAG_KEY_IMAGE_SVGA_VIDEOENTITY, vi);
            setTag(TAG_KEY_IMAGE_SVGA_DYNAMICENTITY, di);
            stopAnimation();
            setImageDrawable(null);
            recycled = true;
        }
        if (recycled) {
            // The flag is set only when an SVGADrawable was removed, so recovery skips views that
            // showed other images.
            setTag(TAG_KEY_RECYCLE_FLAG_ID, recycled);
        }
        return size;
    }
}
