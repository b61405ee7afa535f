/*
 * Walks a view tree depth-first and starts or stops the Animatable drawable of every ImageView in
 * it. stopGif and restartGif differ only in the flag they pass down.
 */
package com.yy.base.imageloader;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stops and restarts the animated drawables of the ImageViews under a view.
 */
public class GifHandler {

    public static void stopGif(View view) {
        setAnimating(view, false);
    }

    public static void restartGif(View view) {
        setAnimating(view, true);
    }

    private static void setAnimating(View view, boolean running) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // Static bitmaps and a null drawable fail this check and are skipped.
            if (drawable instanceof Animatable) {
                if (running) {
                    ((Animatable) drawable).start();
                } else {
                    ((Animatable) drawable).stop();
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The child count is read on each pass, so an empty group does nothing.
            for (int i = 0; i < group.getChildCount(); i++) {
                setAnimating(group.getChildAt(i), running);
            }
        }
    }
}
