/*
 * Robolectric tests for the junk-notification feature: the app list kept in AppRepository, the
 * ongoing notification from AppCleanNotifier, the notification listener, the welcome and list
 * screens, and the package receiver. Tests install apps through TestSupport, rerun the app's start
 * with syncAtStart, and add junk entries to the InstanceHolder singleton. They then assert on the
 * stored app list, the notification under id 17 inflated with shown, or the intents it starts.
 * tearDown calls forgetApps after every test.
 */
package com.lorvono.fast.junkmaster;

import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.*;
import app.notify.*;
import com.brivetix.app.modules.NotificationFuncRelevant.*;
import com.lorvono.fast.junkmaster.data.model.*;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static com.lorvono.fast.junkmaster.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
    /**
     * One notifier instance, taken from its holder, is shared by all tests in the class.
     */
    private static final AppCleanNotifier NOTIFIER = AppCleanNotifier.InstanceHolder.getInstance();

    @After
    public void tearDown() {
        forgetApps();
    }

    /**
     * Sorted so assertions do not depend on DAO order. The assertions show that each entry prints
     * as package:state, for example com.example.one:on.
     */
    private static List<String> stored() {
        List<String> apps = new ArrayList<>();
        for (AppInfo info : AppRepository.getInstance().getDao().getAll()) {
            apps.add(info.toString());
        }
        java.util.Collections.sort(apps);
        return apps;
    }

    /**
     * Runs the app's start again, now that the test's apps are installed.
     */
    private static void syncAtStart() throws Exception {
        // onCreate is called again on the running application so the start-up sync sees the newly
        // installed apps. Flushing on both sides lets the assertions read the finished result.
        flush();
        app().onCreate();
        flush();
    }

    private static Notification ongoing() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when nothing is posted under id 17, which the tests use to check that the
        // notification was cancelled.
        return shadowOf(manager).getNotification(17);
    }

    private static View shown(Notification notification) {
        // Applies the RemoteViews into a throwaway FrameLayout so its texts and images can be read
        // like ordinary views.
        return notification.contentView.apply(app(), new FrameLayout(app()));
    }

    private static void addJunk(String... packages) {
        for (String packageName : packages) {
            // Each call adds one JunkItem per package, duplicates included. In the tile test, 1
            // item followed by 6 more gives the count 7, even though com.example.one appears
            // twice.
            InstanceHolder.getInstance().addItem(app(), new JunkItem(packageName, 0));
        }
    }

    @Test
    public void startSyncStoresLauncherAppsAndALaterSyncFollowsInstallsAndRemovals() throws Exception {
        installApps(false, "com.example.one", "com.example.two", "com.google.android.gm");
        installApps(true, "com.android.settings");
        syncAtStart();
        // After the first sync, all four launcher apps are stored: the two example apps on, the
        // others off.
        assertEquals(Arrays.asList("com.android.settings:off", "com.example.one:on", "com.example.two:on",
                "com.google.android.gm:off"), stored());
        // The icon of com.example.one at version 1.0 is saved under the private icon dir. Its time
        // is set to 1000 so any rewrite would show.
        File icon = new File(app().getDir("icon", Context.MODE_PRIVATE), "com.example.one_1.0.png");
        assertTrue(icon.length() > 0);
        icon.setLastModified(1000);

        addJunk("com.example.two");
        new File(System.getenv("PM_PACKAGES")).delete();
        // The file named by PM_PACKAGES is deleted and the apps are installed again with
        // com.example.three added, then com.example.two is removed from the package manager.
        installApps(false, "com.example.one", "com.example.two", "com.google.android.gm", "com.example.three");
        shadowOf(app().getPackageManager()).removePackage("com.example.two");
        installApps(true, "com.android.settings");
        syncAtStart();
        // The second sync adds three and drops two along with two's junk item. The unchanged icon
        // keeps its time of 1000.
        assertEquals(Arrays.asList("com.android.settings:off", "com.example.one:on", "com.example.three:on",
                "com.google.android.gm:off"), stored());
        assertTrue(InstanceHolder.getInstance().getItems().isEmpty());
        assertEquals(1000, icon.lastModified());
    }

    @Test
    public void ongoingNotificationShowsOneAppWideOrUpToFourTiles() throws Exception {
        installApps(false, "com.example.one");
        syncAtStart();
        addJunk("com.example.one");
        // One junk app gives the single-app layout: the app's label, the count 1 and a bitmap
        // icon.
        View single = shown(ongoing());
        assertTrue(texts(single).containsAll(Arrays.asList("Junk notifications", "Clean", "1", "App com.example.one")));
        assertTrue(((ImageView) single.findViewById(R.id.y9)).getDrawable() instanceof BitmapDrawable);

        // The six more items include the app's own package and packages that are not installed.
        // The count becomes 7, but the tile row holds only 4 icons, and the second and fourth come
        // from the dg and r4 drawables.
        addJunk("com.example.one", app().getPackageName(), "com.example.two", "com.example.three", "com.example.four",
                "com.example.five");
        View tiles = shown(ongoing());
        assertTrue(texts(tiles).contains("7"));
        List<ImageView> icons = TestSupport.find(tiles.findViewById(R.id.yw), ImageView.class);
        assertEquals(4, icons.size());
        assertEquals(R.drawable.dg, shadowOf(icons.get(1).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.r4, shadowOf(icons.get(3).getDrawable()).getCreatedFromResId());

        // Ignoring the five example packages leaves only the app's own package's item, and the
        // notification must then be gone.
        InstanceHolder.getInstance().ignorePackages(app(), Arrays.asList("com.example.one", "com.example.two",
                "com.example.three", "com.example.four", "com.example.five"));
        assertNull(ongoing());
    }

    @Test
    public void listenerTakesTheNotificationsOfAppsThatAreOnAndTheListCleansThem() throws Exception {
        installApps(false, "com.example.one", "com.example.two");
        installApps(true, "com.android.settings");
        syncAtStart();
        grantNotificationAccess();
        JunkNotificationListener listener = Robolectric.buildService(JunkNotificationListener.class).create().get();
        Notification notification = new Notification();
        shadowOf(listener).addActiveNotification("com.example.one", 1, notification);
        shadowOf(listener).addActiveNotification("com.example.one", 2, notification);
        shadowOf(listener).addActiveNotification("com.example.two", 3, notification);
        shadowOf(listener).addActiveNotification("com.android.settings", 4, notification);
        // Each active notification is handed to onNotificationPosted, as the system would do on
        // posting.
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            listener.onNotificationPosted(sbn);
        }
        // The notifications of the two on apps, 2 + 1 = 3, are removed and counted. The one from
        // the off app stays active.
        assertEquals("com.android.settings", listener.getActiveNotifications()[0].getPackageName());
        assertEquals(1, listener.getActiveNotifications().length);
        assertTrue(texts(shown(ongoing())).contains("3"));
        Intent tap = shadowOf(ongoing().contentIntent).getSavedIntent();
        assertEquals(NotificationListActivity.class.getName(), tap.getComponent().getClassName());
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class, tap).setup().get();
        View screen = list.getWindow().getDecorView();
        // The list screen groups the removed notifications per app with a count for each.
        assertTrue(texts(screen).containsAll(Arrays.asList("App com.example.one: 2", "App com.example.two: 1")));
        // Clean must cancel the ongoing notification, show 3 cleaned with the empty state, and
        // disable the button.
        list.findViewById(R.id.nl_clean).performClick();
        assertNull(ongoing());
        assertTrue(texts(screen).containsAll(Arrays.asList("3 notifications cleaned", "No junk notifications")));
        assertFalse(list.findViewById(R.id.nl_clean).isEnabled());
    }

    @Test
    public void withoutAccessTheNotificationOpensTheWelcomeWhichLeadsToTheSettingsThenTheList() {
        addJunk("com.example.one");
        // Without listener access, tapping the notification opens the welcome screen instead of
        // the list.
        Intent tap = shadowOf(ongoing().contentIntent).getSavedIntent();
        assertEquals(NotificationWelcomeActivity.class.getName(), tap.getComponent().getClassName());
        ActivityController<NotificationWelcomeActivity> controller = Robolectric.buildActivity(NotificationWelcomeActivity.class, tap).setup();
        NotificationWelcomeActivity welcome = controller.get();
        welcome.findViewById(R.id.nw_go).performClick();
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(welcome).getNextStartedActivity().getAction());
        grantNotificationAccess();
        // Once access is granted, the pause and resume make welcome forward to the list with the
        // clean and notification extras, and welcome then finishes.
        controller.pause().resume();
        Intent open = shadowOf(welcome).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("clean", open.getStringExtra("NotificationMng"));
        assertEquals("notification", open.getStringExtra("source"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void switchOffHidesTheRefreshButNotTheDirectOneAndCancelRemovesIt() {
        // With the switch off, adding junk posts nothing, but an explicit refreshNotification
        // still posts. cancelNotification then removes it.
        Prefs.putBoolean("notification_switch_state", false);
        addJunk("com.example.one");
        assertNull(ongoing());
        NOTIFIER.refreshNotification(app());
        assertTrue(texts(shown(ongoing())).contains("1"));
        NOTIFIER.cancelNotification();
        assertNull(ongoing());
    }

    @Test
    public void packageReceiverCachesUserAppsAndForgetsRemovedOnes() throws Exception {
        HomeCardTest.launch(null);
        flush();
        installApps(false, "com.example.one");
        installApps(true, "com.android.settings");
        addJunk("com.example.one");
        // ACTION_PACKAGE_ADDED stores only the app installed with false. The one installed with
        // true is not stored.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.one")));
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.android.settings")));
        idleFor(1);
        assertEquals(Arrays.asList("com.example.one:on"), stored());
        // ACTION_PACKAGE_REMOVED removes the stored app together with its junk item.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.one")));
        idleFor(1);
        assertTrue(stored().isEmpty());
        assertTrue(InstanceHolder.getInstance().getItems().isEmpty());
    }

    @Test
    public void toastSaysWhetherAnAppIsOnOrOff() {
        NOTIFIER.showToast(app(), "Maps", "on");
        // The custom toast's a92 text joins the app name and the state with a space.
        assertEquals("Maps on", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.a92)).getText().toString());
        NOTIFIER.showToast(app(), "Maps", "off");
        assertEquals("Maps off", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.a92)).getText().toString());
    }

    private static AppInfo appInfo(String packageName, String state) {
        AppInfo info = new AppInfo();
        info.setPackageName(packageName);
        info.setState(state);
        return info;
    }

    @Test
    public void sortPutsAppsThatAreOffLastAndSyncOnlyTouchesTheDifference() {
        // Apps that are on come first and apps that are off last, each group in input order: b, d,
        // then a, c.
        List<AppInfo> sorted = NOTIFIER.sortByEnabledState(Arrays.asList(appInfo("a", "off"), appInfo("b", "on"),
                appInfo("c", "off"), appInfo("d", "on")));
        assertEquals("[b:on, d:on, a:off, c:off]", sorted.toString());

        // Stored are a:on and b:off, and the new list is b:on and c:on. Sync adds c and removes a
        // along with a's junk, while the stored b stays off rather than taking the new state.
        AppRepository.getInstance().getDao().saveAll(Arrays.asList(appInfo("a", "on"), appInfo("b", "off")));
        addJunk("a", "b");
        NOTIFIER.syncAppInfos(app(), Arrays.asList(appInfo("b", "on"), appInfo("c", "on")),
                AppRepository.getInstance().getDao().getAll());
        assertEquals(Arrays.asList("b:off", "c:on"), stored());
        // Only b's junk item remains after a is removed.
        assertEquals(1, InstanceHolder.getInstance().getItems().size());
        assertFalse(InstanceHolder.getInstance().getItems().get(0).getPackageName().equals("a"));
    }
}
