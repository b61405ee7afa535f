/*
 * Stand-in for the SVGA player's parser, which can't be had here. It reads the whole source and
 * checks that it is an SVGA container (zip or zlib data); it decodes nothing further.
 */
package com.opensource.svgaplayer.hago;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /**
     * Opens the stream of a url; an HTTP error status is a failure.
     */
    public static class FileDownloader {
        public InputStream open(URL url) throws IOException {
            return url.openStream();
        }
    }

    private final Context mContext;
    private FileDownloader mFileDownloader = new FileDownloader();

    public SVGAParser(Context context) {
        mContext = context;
    }

    public void setFileDownloader(FileDownloader fileDownloader) {
        mFileDownloader = fileDownloader;
    }

    public void decodeFromURL(URL url, ParseCompletion completion) {
        InputStream in;
        try {
            in = mFileDownloader.open(url);
        } catch (IOException e) {
            completion.onError();
            return;
        }
        parse(in, url.toString(), completion, true);
    }

    /**
     * Parses the app's asset of that name.
     */
    public void parse(String assetName, ParseCompletion completion) {
        InputStream in;
        try {
            in = mContext.getAssets().open(assetName);
        } catch (IOException e) {
            completion.onError();
            return;
        }
        parse(in, assetName, completion, true);
    }

    /**
     * Calls back on the calling thread.
     */
    public void parse(InputStream in, String cacheKey, ParseCompletion completion, boolean closeInputStream) {
        byte[] data = null;
        try {
            data = in.readAllBytes();
        } catch (IOException e) {
            // unreadable: data stays null
        } finally {
            if (closeInputStream) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (data == null || !isSvgaContainer(data)) {
            completion.onError();
        } else {
            completion.onComplete(new SVGAVideoEntity(data));
        }
    }

    private static boolean isSvgaContainer(byte[] data) {
        if (data.length < 2) {
            return false;
        }
        boolean zip = data.length >= 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4;
        boolean zlib = (data[0] & 0x0f) == 8 && (((data[0] & 0xff) << 8) | (data[1] & 0xff)) % 31 == 0;
        return zip || zlib;
    }
}
