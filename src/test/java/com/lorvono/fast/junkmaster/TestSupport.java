package com.lorvono.fast.junkmaster;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.*;
import android.widget.TextView;
import app.notify.*;
import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the device's apps and notification access, waiting for the app's background
 * work, and reading what a screen shows.
 */
public final class TestSupport {

    private TestSupport() {
    }

    private static final File PM_PACKAGES = new File(System.getenv("PM_PACKAGES"));

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Gives this app notification-listener access, as the system settings do.
     */
    static void grantNotificationAccess() {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), JunkNotificationListener.class).flattenToString());
    }

    /**
     * Installs launcher apps in Robolectric's package manager and lists them for the pm stand-in,
     * once the app's start-up work is done.
     */
    static void installApps(boolean system, String... packages) throws Exception {
        flush();
        try (PrintWriter out = new PrintWriter(new FileWriter(PM_PACKAGES, true))) {
            for (String packageName : packages) {
                PackageInfo info = new PackageInfo();
                info.packageName = packageName;
                info.versionName = "1.0";
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = packageName;
                info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
                info.applicationInfo.nonLocalizedLabel = new android.text.SpannedString("App " + packageName);
                shadowOf(app().getPackageManager()).installPackage(info);
                ResolveInfo launcher = new ResolveInfo();
                launcher.activityInfo = new ActivityInfo();
                launcher.activityInfo.packageName = packageName;
                launcher.activityInfo.name = packageName + ".Main";
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, launcher);
                out.println(packageName);
            }
        }
    }

    /**
     * Empties the pm stand-in's list and takes notification access away: the support library
     * keeps the last listener list it read while the setting stays unset, as it is in a new test.
     */
    static void forgetApps() {
        PM_PACKAGES.delete();
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", "");
        NotificationManagerCompat.getEnabledListenerPackages(app());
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
