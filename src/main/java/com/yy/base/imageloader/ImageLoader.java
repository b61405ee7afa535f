package com.yy.base.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yy.base.taskexecutor.YYTaskExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

    public interface BitmapLoadListener {
        void onLoadFailed(Exception e);

        void onResourceReady(Bitmap bitmap);
    }

    /**
     * Fetches the url off the main thread and decodes it; an I/O error, an HTTP error status or
     * data that is not an image reach onLoadFailed. The listener is called on the loading thread.
     */
    public static void loadBitmap(Context context, final String url, final BitmapLoadListener listener) {
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        throw new IOException("not an image: " + url);
                    }
                } catch (Exception e) {
                    listener.onLoadFailed(e);
                    return;
                }
                listener.onResourceReady(bitmap);
            }
        });
    }
}
