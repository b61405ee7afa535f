/*
 * Shared helpers for the svga tests: LoadResult keeps a load's answer in volatile fields that a
 * polling test thread can read, svgaBytes builds zlib-compressed data, writeFile puts bytes in a
 * file, and await polls a condition while idling the main looper.
 */
package com.yy.framework.core.ui.svga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.opensource.svgaplayer.hago.SVGAVideoEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;

/** SVGA data, and waiting for loads that answer on the main looper. */
class SvgaTestSupport {

    /** What a load answered. */
    static class LoadResult implements ISvgaLoadCallback {
        volatile boolean done;
        volatile SVGAVideoEntity entity;
        volatile Exception error;

        @Override
        public void onFinished(SVGAVideoEntity entity) {
            // done is written last, after entity or error, so a thread that sees done also sees
            // the value stored just before it.
            this.entity = entity;
            done = true;
        }

        @Override
        public void onFailed(Exception e) {
            error = e;
            done = true;
        }
    }

    /** zlib-compressed bytes, as an SVGA file holds them. */
    static byte[] svgaBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream finishes the compressed data, so the buffer is complete before
        // toByteArray is called.
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write("movie".getBytes());
        }
        return bytes.toByteArray();
    }

    static File writeFile(File dir, String name, byte[] data) throws IOException {
        File file = new File(dir, name);
        // Creates the file or replaces what it held.
        Files.write(file.toPath(), data);
        return file;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // A condition already true returns without idling; otherwise the main looper is idled
        // about every 5 ms, and after 10 seconds an AssertionError ends the test.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
