/*
 * Drives the launcher and home screen inside Robolectric and prints what a user would see. It
 * polls the countdown until the launcher starts its next activity, then builds MainActivity from
 * that intent, lets its timed work run, prints every visible text and saves the drawn window as a
 * PNG.
 */
package com.lorvono.fast.junkmaster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivetix.app.view.CountDownView;
import com.brivetix.app.view.JunkCleanScanTextView;
import com.lorvono.fast.junkmaster.m.m.MainActivity;
import com.lorvono.fast.junkmaster.m.t.TAPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: the launcher's countdown, then the home screen, whose
 * texts are printed and whose picture is written to target/home.png. Run it with the README's
 * start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(TAPActivity.class).setup().get();
        CountDownView countDown = launcher.findViewById(R.id.count_down);
        int shown = -1;
        Intent next = null;
        // At most 100 rounds of 100 ms, about 10 s, stopping as soon as the launcher starts an
        // activity.
        for (int i = 0; i < 100 && next == null; i++) {
            // displayCount is a private field, read by reflection; each new positive value is
            // printed once.
            int count = ReflectionHelpers.getField(countDown, "displayCount");
            if (count != shown && count > 0) {
                System.out.println("Countdown: " + count);
                shown = count;
            }
            Thread.sleep(100);
            // Runs the main-looper tasks queued so far, which lets the countdown advance and fire
            // its completion.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(launcher).getNextStartedActivity();
        }
        System.out.println("TAPActivity.firstShowTime = " + TAPActivity.firstShowTime);
        // Built from the launcher's own intent, so home receives the userEnter extra as in a real
        // start.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets timed main-looper work of the next 4 s run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        View root = home.getWindow().getDecorView();
        System.out.println("Home screen:");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, so the picture matches the screen as
        // measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/home.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Hidden views and everything under them are skipped, so only what is on screen is printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with no text falls through to the content description, which is printed in
        // brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof JunkCleanScanTextView) {
            // The scan view keeps its text in a private field, read by reflection.
            System.out.println("  " + ReflectionHelpers.getField(view, "text"));
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
