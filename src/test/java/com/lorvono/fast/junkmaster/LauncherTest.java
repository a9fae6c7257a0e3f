/*
 * Robolectric tests for the launch screen, the count-down and scan-text views, and the home
 * drawer. Timed views are tested with real Thread.sleep calls, each followed by idling the main
 * looper so that posted callbacks run. The drawer slide is stepped by hand through settle.
 */
package com.lorvono.fast.junkmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import com.brivetix.app.view.*;
import com.lorvono.fast.junkmaster.m.m.MainActivity;
import com.lorvono.fast.junkmaster.m.t.TAPActivity;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static com.lorvono.fast.junkmaster.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherCountsDownIntoHomeWithUserEnterAndSetsFirstShowTimeOnce() throws Exception {
        // firstShowTime is static and outlives a single activity, so it is reset first to show
        // that this setup sets it.
        TAPActivity.firstShowTime = 0;
        TAPActivity launcher = Robolectric.buildActivity(TAPActivity.class).setup().get();
        long first = TAPActivity.firstShowTime;
        assertNotEquals(0, first);
        Intent next = null;
        // Polls up to 60 times at 100 ms, about 6 s in all, for the next started activity. The
        // looper is idled each round so the count-down's callbacks can run.
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("userEnter", false));
        assertTrue(launcher.isFinishing());

        // After a reset, a second launcher must leave the field at 0. This shows the time is set
        // on the first launch only.
        TAPActivity.firstShowTime = 0;
        Robolectric.buildActivity(TAPActivity.class).setup();
        assertEquals(0, TAPActivity.firstShowTime);
    }

    @Test
    public void countDownCallsItsListenerAfterTheCountOnlyWhileVisible() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicInteger visibleCalls = new AtomicInteger();
        final AtomicInteger hiddenCalls = new AtomicInteger();
        CountDownView visible = countDown(activity, visibleCalls);
        CountDownView hidden = countDown(activity, hiddenCalls);
        // The hidden view stays attached and is only INVISIBLE, so visibility is the sole
        // difference between the two.
        hidden.setVisibility(View.INVISIBLE);
        FrameLayout root = new FrameLayout(activity);
        root.addView(visible);
        root.addView(hidden);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // After 0.5 s a count from 1 has not completed. After about 2 s the visible view has
        // completed exactly once and the hidden one not at all.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, visibleCalls.get());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, visibleCalls.get());
        assertEquals(0, hiddenCalls.get());
    }

    /**
     * Builds a view that counts from 1. Its listener asserts that it runs on the main looper and
     * counts each call.
     */
    private static CountDownView countDown(Activity activity, final AtomicInteger calls) {
        CountDownView view = new CountDownView(activity);
        view.setCountFrom(1);
        view.setOnCompleteListener(new CountDownView.OnCompleteListener() {
            @Override
            public void onComplete() {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                calls.incrementAndGet();
            }
        });
        return view;
    }

    @Test
    public void scanTextKeepsItsTextOnEmptyInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JunkCleanScanTextView view = new JunkCleanScanTextView(activity, null);
        view.setText("Scanning storage");
        int width = measuredWidth(view);
        // Empty and null text are both ignored: the measured width stays that of the longer
        // string.
        view.setText("");
        view.setText(null);
        assertEquals(width, measuredWidth(view));
        view.setText("Scan");
        // A shorter real string must shrink the width, which shows setText still works after the
        // ignored calls.
        assertTrue(measuredWidth(view) < width);
    }

    private static int measuredWidth(View view) {
        // UNSPECIFIED specs let the view take its natural width, not a width bounded by a parent.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    @Test
    public void menuButtonOpensTheDrawerWithSimilarPhotosAndBackClosesIt() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.i0);
        home.findViewById(R.id.i8).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertTrue(texts(home.findViewById(R.id.ia)).contains("Similar photos"));
        // Back with the drawer open only closes the drawer. The activity neither finishes nor
        // starts another screen.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * DrawerLayout slides from computeScroll, which nothing calls here.
     */
    static void settle(DrawerLayout drawer) {
        // 40 rounds of 20 ms give the slide about 800 ms of looper time. Each round calls
        // computeScroll to move the drawer one step.
        for (int i = 0; i < 40; i++) {
            idleFor(20);
            drawer.computeScroll();
        }
    }
}
