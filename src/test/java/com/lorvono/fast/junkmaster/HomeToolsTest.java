/*
 * Robolectric tests that drive the home screen through its tool buttons, launch dialogs, floating
 * ball and notification bar. Each test launches MainActivity with the shared launch helper, clicks
 * views by id, and then reads what followed from the Robolectric shadows: the next started
 * activity or service, the latest toast or dialog, or tagged log lines. Preference values written
 * before launch decide which dialog appears. Shadow state such as overlay permission, notification
 * access and the started-service queue is changed partway through a test to stand for the user
 * coming back from a system settings screen.
 */
package com.lorvono.fast.junkmaster;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.*;
import android.widget.*;
import app.notify.*;
import com.brivetix.app.modules.powerOptimize.fragment.BatteryScanFragment;
import com.lorvono.fast.junkmaster.data.model.AppInfo;
import com.lorvono.fast.junkmaster.j.ltService;
import com.lorvono.fast.junkmaster.m.m.MainActivity;
import com.lorvono.fast.junkmaster.m.p.PBActivity2;
import com.lorvono.fast.junkmaster.m.p.a.BSActivity;
import java.io.*;
import java.util.*;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import static com.lorvono.fast.junkmaster.HomeCardTest.*;
import static com.lorvono.fast.junkmaster.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeToolsTest {
    @After
    public void tearDown() {
        forgetApps();
    }

    /**
     * Collects the message text of each ShadowLog entry under the tag, in the order ShadowLog
     * returns them. Tests can then look for exact strings or count repeats with
     * Collections.frequency.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void boostAsksForNotificationAccessOnceThenOpens() {
        MainActivity home = launch(null).get();
        // Without notification-listener access, the first tap on i3 opens the system listener
        // settings instead of boost.
        home.findViewById(R.id.i3).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        grantNotificationAccess();
        // Robolectric's receiveResult matches the result to the pending request by its intent, so
        // the same settings intent is handed back after access is granted. This stands for the
        // user returning from settings.
        shadowOf(home).receiveResult(settings, 0, null);
        Intent boost = shadowOf(home).getNextStartedActivity();
        assertEquals(PBActivity2.class.getName(), boost.getComponent().getClassName());
        assertEquals("Main", boost.getStringExtra("source"));
        assertEquals("Notification access granted", ShadowToast.getTextOfLatestToast());

        // With access already granted, a second tap goes straight to boost. The EventBus
        // subscriber is registered only around that click, so events.codes holds what the click
        // posted, and 105 must be among those codes.
        HomeCardTest.Events events = new HomeCardTest.Events();
        EventBus.getDefault().register(events);
        home.findViewById(R.id.i3).performClick();
        EventBus.getDefault().unregister(events);
        boost = shadowOf(home).getNextStartedActivity();
        assertEquals(PBActivity2.class.getName(), boost.getComponent().getClassName());
        assertEquals("Main", boost.getStringExtra("source"));
        assertTrue(events.codes.contains(105));
    }

    @Test
    public void turntableSignInAndTheFirstRunRewardOpen() {
        MainActivity home = launch(null).get();
        home.findViewById(R.id.i9).performClick();
        home.findViewById(R.id.i_).performClick();
        // Home is launched a second time so the count below covers two launches. Turntable and
        // signIn only need to appear, but millionReward must be logged exactly once, so the
        // first-run reward opens only on the first launch.
        launch(null);
        List<String> requests = logs("ToolLauncher");
        assertTrue(requests.contains("turntable from MainActivity"));
        assertTrue(requests.contains("signIn from MainActivity"));
        assertEquals(1, java.util.Collections.frequency(requests, "millionReward from MainActivity"));
    }

    @Test
    public void overlayDialogAtAConfiguredBoostCountLeadsToTheFloatingBall() {
        // A stored boost count of 3 makes launch show the overlay dialog, and pt is the button
        // that goes on to the overlay settings.
        Prefs.putInt("result_phone_boost_times", 3);
        MainActivity home = launch(null).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Allow Junk Cleaner to show the floating ball over other apps."));
        dialog.findViewById(R.id.pt).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // The started-service queue is emptied before the result arrives, so the next started
        // service can only come from handling that result.
        shadowOf(app()).clearStartedServices();
        shadowOf(home).receiveResult(settings, 0, null);
        // idleFor(300) lets delayed main-looper work run before the service queue is read.
        idleFor(300);
        assertEquals(ltService.ACTION_OPEN_FLOATING_BALL, shadowOf(app()).getNextStartedService().getAction());

        // With overlay permission revoked and the same count, another launch must not create a
        // dialog. The latest dialog is still the one from the first launch.
        ShadowSettings.setCanDrawOverlays(false);
        launch(null);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void overlayDialogCancelsAndStaysAwayAtOtherCounts() {
        // A count of 10 also shows the dialog, and ps dismisses it.
        Prefs.putInt("result_phone_boost_times", 10);
        launch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ps).performClick();
        assertFalse(dialog.isShowing());

        // Once is_overlay_showed is set, a count of 4 shows no dialog. A count of 20 also shows
        // none when overlays are already allowed. Each check compares against the earlier dialog,
        // which proves no new one was created.
        Prefs.putBoolean("is_overlay_showed", true);
        Prefs.putInt("result_phone_boost_times", 4);
        launch(null);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        Prefs.putInt("result_phone_boost_times", 20);
        ShadowSettings.setCanDrawOverlays(true);
        launch(null);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void floatingBallIsAddedOnceAndItsTapOpensBoost() {
        ShadowSettings.setCanDrawOverlays(true);
        launch(null);
        Intent start = null;
        // Drains the whole started-service queue and keeps the last ACTION_OPEN_FLOATING_BALL
        // intent. Launch also starts the same service with other actions, such as the
        // notification-bar update checked in a later test.
        for (Intent intent = shadowOf(app()).getNextStartedService(); intent != null; intent = shadowOf(app()).getNextStartedService()) {
            if (ltService.ACTION_OPEN_FLOATING_BALL.equals(intent.getAction())) {
                start = intent;
            }
        }
        // The same start intent is delivered with start ids 1 and 2, so a repeated open must still
        // leave exactly one ball.
        ltService service = Robolectric.buildService(ltService.class, start).create().startCommand(0, 1).get();
        service.onStartCommand(start, 0, 2);
        WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> balls = new ArrayList<>();
        // Only ImageViews that the service attached through its WindowManager are counted as
        // balls.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof ImageView) {
                balls.add(view);
            }
        }
        assertEquals(1, balls.size());
        balls.get(0).performClick();
        Intent open = shadowOf(service).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("floatBall", false));
        // Launching home with the ball's floatBall intent must forward straight on to boost.
        MainActivity home = launch(open).get();
        assertEquals(PBActivity2.class.getName(), nextStarted(home));
    }

    @Test
    public void homeStartsTheNotificationBarWhoseTapOpensHome() {
        launch(null);
        // The first service that home starts must be the notification-bar update.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(ltService.ACTION_UPDATE_NOTIFICATION_BAR, start.getAction());
        Robolectric.buildService(ltService.class, start).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The bar is looked up under id 18 and must be ongoing. Its content intent must open
        // MainActivity with NotificationBar set to home.
        Notification bar = shadowOf(manager).getNotification(18);
        assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = shadowOf(bar.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("home", tap.getStringExtra("NotificationBar"));
    }

    @Test
    public void batteryToolListsTheInstalledApps() throws Exception {
        installApps(false, "com.example.one", "com.example.two");
        MainActivity home = launch(null).get();
        flush();
        home.findViewById(R.id.i4).performClick();
        // BSActivity is built from the intent that the i4 tap started. Its screen must show a
        // label line for each installed example app.
        BSActivity battery = Robolectric.buildActivity(BSActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(texts(battery.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("App com.example.one",
                "App com.example.two")));
    }

    @Test
    public void backTipAsksForNotificationAccessThroughTheHomeDialog() {
        MainActivity home = launch(new Intent().putExtra("back", true)).get();
        Button go = null;
        // The back extra makes home show a tip with a Go button. The loop keeps the last button
        // whose text is exactly Go.
        for (Button button : TestSupport.find(home.getWindow().getDecorView(), Button.class)) {
            if ("Go".equals(button.getText().toString())) {
                go = button;
            }
        }
        go.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.cf), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog must do three things: open listener settings, record
        // back_permission_asked, and remove the back tip from home.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(Prefs.getBoolean("back_permission_asked", false));
        assertFalse(texts(home.getWindow().getDecorView()).contains(home.getString(R.string.back_tip)));
        // Once back_permission_asked is set, a later launch with the same back extra must not show
        // the tip again.
        MainActivity again = launch(new Intent().putExtra("back", true)).get();
        assertFalse(texts(again.getWindow().getDecorView()).contains(home.getString(R.string.back_tip)));
    }

    @Test
    public void permissionResultKeepsItsStateAndVerifiesNow() {
        // A PermissionResult keeps the grant state it had when it was created. After CAMERA is
        // granted, verify checks again and returns true, while isGranted still reports the earlier
        // false.
        PermissionResult camera = PermissionManager.getInstance().getPermission(app(), Manifest.permission.CAMERA);
        assertFalse(camera.isGranted());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(camera.verify(null));
        assertFalse(camera.isGranted());
        PermissionResult overlay = PermissionManager.getInstance().getPermission(app(), Manifest.permission.SYSTEM_ALERT_WINDOW);
        // For SYSTEM_ALERT_WINDOW, verify follows the overlay setting whether it is given app() or
        // null: false before canDrawOverlays is set, true after.
        assertFalse(overlay.verify(app()));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(overlay.verify(null));
    }
}
