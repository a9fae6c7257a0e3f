package com.lorvono.fast.junkmaster;

import android.os.*;
import android.view.*;
import android.widget.TextView;
import app.notify.ThreadUtil;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for the app's background work, and reading what a screen shows.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Waits for the app's background queues (AsyncTasks and ThreadUtil) and runs what they posted
     * to the main thread, until all are quiet.
     */
    public static void flush() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            final CountDownLatch latch = new CountDownLatch(2);
            Runnable done = new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            };
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            ThreadUtil.runInBackground(done);
            latch.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The texts of the visible text views under view.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, TextView.class, texts, new ArrayList<TextView>());
        return texts;
    }

    /**
     * The visible views of a type under view.
     */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, new ArrayList<String>(), found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View view, Class<T> type, List<String> texts, List<T> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (type.isInstance(view)) {
            found.add((T) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, texts, found);
            }
        }
    }
}
