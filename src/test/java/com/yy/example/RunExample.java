/*
 * Builds and sets up ExampleActivity under Robolectric, then idles the main looper in roughly 10
 * ms steps until the activity reports done or 60 seconds pass, and asserts that it finished.
 */
package com.yy.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts ExampleActivity and idles the main looper until every load has answered:
 * mvn -q test -Dtest=RunExample -Dsvga=/path/a.svga,http://127.0.0.1:8000/b.svga
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws InterruptedException {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 60_000;
        while (!activity.isDone() && System.currentTimeMillis() < deadline) {
            // Load answers are delivered on the main looper, so the looper must be idled for them
            // to run; the sleep gives background work time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ExampleActivity.print(activity.isDone() ? "done" : "gave up waiting for the loads");
        assertTrue(activity.isDone());
    }
}
