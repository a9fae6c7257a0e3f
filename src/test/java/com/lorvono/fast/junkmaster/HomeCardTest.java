/*
 * Robolectric tests of the home screen's junk card and its links to JCActivity, of the back key,
 * and of how intents and events reach home. Files are written under the emulated external storage
 * so ltService finds known junk; clock-driven steps are advanced with idleFor, and permission
 * answers are fed in by hand through answerPermission. Results are read from the views' texts,
 * from Prefs and from the activities the home screen starts.
 */
package com.lorvono.fast.junkmaster;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.*;
import app.notify.*;
import com.brivetix.app.view.MainCleanNewView;
import com.lorvono.fast.junkmaster.e.AppEvents;
import com.lorvono.fast.junkmaster.j.ltService;
import com.lorvono.fast.junkmaster.m.m.MainActivity;
import com.lorvono.fast.junkmaster.m.s.JCActivity;
import java.io.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import org.greenrobot.eventbus.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import static com.lorvono.fast.junkmaster.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeCardTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Writes size zero bytes, so the file's length, which the scan records, equals size.
     */
    static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /**
     * setup takes the activity through create, start and resume.
     */
    static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Makes checkSelfPermission report write storage as granted.
     */
    static void grantStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private static MainCleanNewView card(MainActivity home) {
        return home.findViewById(R.id.i6);
    }

    private static List<String> cardTexts(MainActivity home) {
        return texts(card(home));
    }

    /**
     * The card counts as busy while it shows a progress bar and no button.
     */
    private static boolean busy(MainActivity home) {
        return !find(card(home), ProgressBar.class).isEmpty() && find(card(home), Button.class).isEmpty();
    }

    private static void clickCardButton(MainActivity home) {
        find(card(home), Button.class).get(0).performClick();
    }

    /**
     * Checks that storage was asked for, then answers it as the system would; a granted answer
     * also grants the permission so later checks pass.
     */
    private static void answerPermission(MainActivity home, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            grantStorage();
        }
        // As the system does when it answers, so that the next request is not refused at once.
        ReflectionHelpers.setField(home, "mHasCurrentPermissionsRequest", false);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    /**
     * The next screen that home opened, past permission requests.
     */
    static String nextStarted(MainActivity home) {
        // Permission requests are also recorded as started intents, without a component, so they
        // are skipped until a real screen or the end of the queue.
        Intent intent;
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Analysis lasts between 2.9 and 3.1 s: still busy after 300 + 2600 ms, done after 200 ms
     * more, then the button offers Scan.
     */
    @Test
    public void firstOpenAnalysesThenOffersScan() {
        MainActivity home = launch(null).get();
        assertTrue(busy(home));
        ProgressBar progress = find(card(home), ProgressBar.class).get(0);
        int before = progress.getProgress();
        idleFor(300);
        // The bar must move within 300 ms, so the analysis animates rather than waiting still.
        assertTrue(progress.getProgress() != before);
        idleFor(2600);
        assertTrue(busy(home));
        idleFor(200);
        assertFalse(busy(home));
        assertEquals("Scan", find(card(home), Button.class).get(0).getText().toString());
    }

    @Test
    public void scanAsksForStorageThenFindsTheJunkOfEachGroup() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "a.log"), 1000);
        write(new File(root, "logs/b.log"), 2000);
        write(new File(root, "DCIM/.thumbnails/t.jpg"), 3000);
        write(new File(root, "Download/old.apk"), 4000);
        write(new File(root, "Android/data/com.example/cache/c.bin"), 5000);
        write(new File(root, "notes.txt"), 7000);
        MainActivity home = launch(null).get();
        idleFor(3100);
        clickCardButton(home);
        // Denied storage must not start a scan, so no scan time is stored and the cache stays out
        // of date.
        answerPermission(home, PackageManager.PERMISSION_DENIED);
        flush();
        assertFalse(busy(home));
        assertTrue(ltService.isJunkOutOfCacheTime());

        clickCardButton(home);
        answerPermission(home, PackageManager.PERMISSION_GRANTED);
        idleFor(1);
        assertTrue(busy(home));
        flush();
        // 1000 + 2000 + 3000 + 4000 + 5000 = 15000 B of junk, and 15000 / 1024 shows as 14.65 KB;
        // notes.txt's 7000 B is not junk.
        assertTrue(cardTexts(home).contains("14.65"));
        // The size is stored only after FINISH_DELAY, not as soon as the scan ends.
        assertEquals(0L, Prefs.getLong("LAST_JUNK_SIZE", 0L));
        idleFor(MainCleanNewView.FINISH_DELAY);
        assertEquals(15000L, Prefs.getLong("LAST_JUNK_SIZE", 0L));
        assertTrue(cardTexts(home).containsAll(java.util.Arrays.asList("14.65", "KB", "Clean", "Details")));
    }

    @Test
    public void resumeShowsTheStoredResultTheBestStateOrAnalysesAgain() throws Exception {
        // 5 * 1024 * 1024 B shows as 5.00 MB while the scan time is fresh.
        Prefs.putLong("LAST_JUNK_SIZE", 5 * 1024 * 1024);
        Prefs.putLong("junk_scan_time", System.currentTimeMillis());
        MainActivity home = launch(null).get();
        idleFor(MainCleanNewView.FINISH_DELAY);
        assertTrue(cardTexts(home).containsAll(java.util.Arrays.asList("5.00", "MB", "Clean", "Details")));

        // One second past CACHE_TIME makes the stored result stale, so home analyses again instead
        // of showing it.
        Prefs.putLong("junk_scan_time", System.currentTimeMillis() - ltService.CACHE_TIME - 1000);
        assertTrue(busy(launch(null).get()));

        Prefs.putLong("LAST_JUNK_SIZE", 0);
        grantStorage();
        home = launch(null).get();
        idleFor(3100);
        clickCardButton(home);
        flush();
        idleFor(MainCleanNewView.FINISH_DELAY);
        home = launch(null).get();
        idleFor(100);
        // A fresh scan with a stored size of 0 is the state JunkStateChecker.isBestState reports:
        // Clean is shown with no Details link and no size unit.
        List<String> best = cardTexts(home);
        assertTrue(best.contains("Clean"));
        assertFalse(best.contains("Details"));
        assertFalse(best.contains("B"));
    }

    /**
     * Collects the code of each CodeEvent posted while it is registered.
     */
    public static class Events {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onEvent(AppEvents.CodeEvent event) {
            codes.add(event.code);
        }
    }

    @Test
    public void cleanButtonAndDetailLinkOpenTheCleaner() {
        Prefs.putLong("LAST_JUNK_SIZE", 5 * 1024 * 1024);
        Prefs.putLong("junk_scan_time", System.currentTimeMillis());
        grantStorage();
        MainActivity home = launch(null).get();
        idleFor(MainCleanNewView.FINISH_DELAY);
        clickCardButton(home);
        // Both the card's button and its Details text must open JCActivity.
        assertEquals(JCActivity.class.getName(), nextStarted(home));
        for (android.widget.TextView view : find(card(home), android.widget.TextView.class)) {
            if ("Details".equals(view.getText().toString())) {
                view.performClick();
            }
        }
        assertEquals(JCActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void cleanToolScansListsAndCleansTheJunkThenHomeShowsTheBestState() throws Exception {
        grantStorage();
        JCActivity cleaner = Robolectric.buildActivity(JCActivity.class).setup().get();
        flush();
        // With empty storage the cleaner lists 0.00 B groups and keeps its button disabled, as
        // onScanFinished does for a zero total.
        assertTrue(texts(cleaner.getWindow().getDecorView()).contains("System junk: 0.00 B"));
        assertFalse(cleaner.findViewById(R.id.jc_clean).isEnabled());

        File root = Environment.getExternalStorageDirectory();
        String[] junk = {"Documents/a.log", "logs/b.log", "DCIM/.thumbnails/t.jpg", "Download/old.apk", "Android/data/com.example/cache/c.bin"};
        for (int i = 0; i < junk.length; i++) {
            // Sizes 1, 2, 3, 4 and 5 KB: the two logs make 3 KB of system junk, then 3 KB
            // thumbnails, 4 KB APK and 5 KB cache, 15 KB in all.
            write(new File(root, junk[i]), 1024 * (i + 1));
        }
        write(new File(root, "notes.txt"), 7000);
        // Non-junk files in scanned folders, which must survive the clean.
        write(new File(root, "Download/keep.bin"), 7000);
        ActivityController<MainActivity> home = launch(new Intent().putExtra("userEnter", true));
        idleFor(3100);
        home.get().findViewById(R.id.i2).performClick();
        cleaner = Robolectric.buildActivity(JCActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        flush();
        assertTrue(texts(cleaner.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("15.00 KB",
                "System junk: 3.00 KB", "Thumbnails: 3.00 KB", "App cache: 5.00 KB", "Obsolete APKs: 4.00 KB")));
        // The cleaner's 15 KB total must become the stored junk size.
        assertEquals(15 * 1024L, Prefs.getLong("LAST_JUNK_SIZE", 0L));

        cleaner.findViewById(R.id.jc_clean).performClick();
        flush();
        for (String path : junk) {
            assertFalse(new File(root, path).exists());
        }
        assertTrue(new File(root, "notes.txt").exists() && new File(root, "Download/keep.bin").exists());
        // Freed is 15 KB found minus 0 KB left.
        assertTrue(texts(cleaner.getWindow().getDecorView()).contains("15.00 KB freed"));
        // Defaults to 1, so a missing key fails rather than passing as 0.
        assertEquals(0L, Prefs.getLong("LAST_JUNK_SIZE", 1L));
        // Resuming re-reads the stored size, now 0 and fresh, so the card shows the best state.
        home.pause().resume();
        idleFor(1);
        assertTrue(cardTexts(home.get()).contains("Clean"));
        assertFalse(cardTexts(home.get()).contains("Details"));
    }

    /**
     * First back only closes the drawer, the second warns with a toast, and the third, 1 s later,
     * exits.
     */
    @Test
    public void backClosesTheDrawerThenWarnsThenExits() {
        MainActivity home = launch(null).get();
        DrawerLayout drawer = home.findViewById(R.id.i0);
        drawer.openDrawer(Gravity.START, false);
        home.onBackPressed();
        LauncherTest.settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowToast.getLatestToast());

        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        idleFor(1000);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * With 5 MB of junk left, the first back shows the guide instead of the toast; back while it
     * shows does not exit, and after it is dismissed the toast returns.
     */
    @Test
    public void backShowsTheGuideOnceForTheJunkLeft() {
        Prefs.putLong("LAST_JUNK_SIZE", 5 * 1024 * 1024);
        Prefs.putLong("junk_scan_time", System.currentTimeMillis());
        MainActivity home = launch(null).get();
        home.onBackPressed();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog && guide.isShowing());
        assertTrue(texts(guide.getWindow().getDecorView()).contains("5.00 MB of junk is still on your phone."));
        assertNull(ShadowToast.getLatestToast());
        home.onBackPressed();
        assertFalse(home.isFinishing());
        guide.dismiss();
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The back extra opens with the notification access tip; back removes it without the exit
     * toast.
     */
    @Test
    public void backDismissesTheNotificationAccessTip() {
        MainActivity home = launch(new Intent().putExtra("back", true)).get();
        String tip = "Allow notification access to keep the notification bar clean.";
        assertTrue(texts(home.getWindow().getDecorView()).contains(tip));
        home.onBackPressed();
        assertFalse(texts(home.getWindow().getDecorView()).contains(tip));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void exitDuringAScanStopsEveryScanAndIgnoresTheirResults() throws Exception {
        write(new File(Environment.getExternalStorageDirectory(), "a.log"), 1000);
        grantStorage();
        MainActivity home = launch(null).get();
        idleFor(3100);
        final CountDownLatch hold = new CountDownLatch(1);
        // Keeps one background task waiting until the home screen has exited.
        ThreadUtil.runInBackground(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        clickCardButton(home);
        idleFor(1);
        JunkScanTest.Recorder cleaner = new JunkScanTest.Recorder();
        // A second scan with its own listener, running beside the home screen's.
        ltService.startScan(JunkScanTest.types(true), cleaner);
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        hold.countDown();
        flush();
        idleFor(MainCleanNewView.FINISH_DELAY);
        // After exit no scan may finish: no scan time is stored, the recorder got nothing, and
        // home never shows 1000 / 1024 = 0.98 KB.
        assertTrue(ltService.isJunkOutOfCacheTime());
        assertTrue(cleaner.groups.isEmpty() && !cleaner.finished);
        assertFalse(cardTexts(home).contains("0.98"));
    }

    @Test
    public void sourceEventAndIntentsReachHome() {
        grantStorage();
        ActivityController<MainActivity> controller = launch(null);
        MainActivity home = controller.get();
        idleFor(3100);
        TelephonyManager telephony = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
        // Lower case fr must be reported as FR.
        shadowOf(telephony).setSimCountryIso("fr");
        EventBus.getDefault().post(new AppEvents.SourceEvent(8, "push"));
        controller.pause().resume();
        controller.pause().resume();
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChannelReporter")) {
            if (item.msg.equals("report source=push country=FR")) {
                reports++;
            }
        }
        // Two resumes after one source event must report the source exactly once.
        assertEquals(1, reports);

        MainActivity cleanIntent = launch(new Intent().putExtra("action", 4097)).get();
        assertEquals(JCActivity.class.getName(), nextStarted(cleanIntent));

        Intent language = new Intent(home, MainActivity.class).putExtra("language", true);
        controller.newIntent(language);
        // The language intent makes home start a new MainActivity and finish itself.
        assertEquals(MainActivity.class.getName(), nextStarted(home));
        assertTrue(home.isFinishing());
    }
}
