/*
 * Scans external storage for junk on a background thread and reports it to listeners on the main
 * thread; as a started service it also shows the ongoing junk notification and a floating ball.
 * startScan adds a listener to the shared activeListeners set and runs scan. scan walks the
 * storage tree through collect into one list per JunkType ordinal, then posts copies through
 * report and deliver. Every post checks the set again, so stopScan silences scans already running.
 * A completed scan stores junk_scan_time, which isJunkOutOfCacheTime compares with CACHE_TIME, and
 * onStartCommand picks the bar or the ball from the intent action.
 */
package com.lorvono.fast.junkmaster.j;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorvono.fast.junkmaster.R;
import com.lorvono.fast.junkmaster.data.model.AppInfo;
import com.lorvono.fast.junkmaster.j.da.JunkItem;
import com.lorvono.fast.junkmaster.j.da.JunkType;
import com.lorvono.fast.junkmaster.m.m.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.notify.AppContextHolder;
import app.notify.AppScanner;
import app.notify.DisplayUtils;
import app.notify.Prefs;
import app.notify.SizeFormatter;
import app.notify.ThreadUtil;

/**
 * The junk scan, and the service behind the ongoing notification bar and the floating ball.
 */
public class ltService extends Service {
    /**
     * Actions that startWithAction sends and onStartCommand matches; any other or missing action
     * makes a start do nothing.
     */
    public static final String ACTION_UPDATE_NOTIFICATION_BAR = "ACTION_UPDATE_NOTIFICATION_BAR";
    public static final String ACTION_OPEN_FLOATING_BALL = "ACTION_OPEN_FLOATING_BALL";
    /**
     * A scan's results are fresh for 5 minutes.
     */
    public static final long CACHE_TIME = 5 * 60 * 1000L;
    /**
     * A fixed id, so each showNotificationBar call replaces the same bar instead of adding a
     * second one.
     */
    private static final int BAR_ID = 18;
    /**
     * The listeners of the running scans; a listener leaves once its scan is stopped or done.
     */
    private static final Set<JunkScanListener> activeListeners = new CopyOnWriteArraySet<>();
    /**
     * The view added to the window manager; non-null means openFloatingBall already succeeded in
     * this service instance.
     */
    private View floatingBall;

    /**
     * Scans external storage in the background for each type set in types and calls the listener
     * on the main thread.
     */
    public static void startScan(final SparseBooleanArray types, final JunkScanListener listener) {
        // The listener joins the set before the background task starts, so the scan's first posts
        // already find it present.
        activeListeners.add(listener);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // clone gives the scan its own copy of the flags, so changing types after
                // startScan returns does not change which groups are reported.
                scan(types.clone(), listener);
            }
        });
    }

    /**
     * Stops every running scan: nothing more is reported to their listeners.
     */
    public static void stopScan() {
        // Posts already queued still run but find their listener gone, so they deliver nothing,
        // onScanFinished is never called and junk_scan_time is not written.
        activeListeners.clear();
    }

    public static boolean isJunkOutOfCacheTime() {
        // 0 means no scan has completed yet. Example: a scan stored 6 minutes ago gives 360000 >
        // 300000, so its results count as stale.
        long time = Prefs.getLong("junk_scan_time", 0L);
        return time == 0 || System.currentTimeMillis() - time > CACHE_TIME;
    }

    public static void startWithAction(String action) {
        Context context = AppContextHolder.getContext();
        context.startService(new Intent(context, ltService.class).setAction(action));
    }

    /**
     * Reports each asked group's items found so far after each top-level folder (progress under
     * 100), then each group's full list with 100, then onScanFinished.
     */
    private static void scan(SparseBooleanArray types, final JunkScanListener listener) {
        // Every type is collected whatever types asks; the flags only filter what report sends.
        final List<List<JunkItem>> found = new ArrayList<>();
        for (int i = 0; i < JunkType.values().length; i++) {
            found.add(new ArrayList<JunkItem>());
        }
        Handler main = new Handler(Looper.getMainLooper());
        File root = Environment.getExternalStorageDirectory();
        File[] files = root.listFiles();
        // listFiles returns null when the root cannot be read, which skips straight to the final
        // report with empty lists.
        for (int i = 0; files != null && i < files.length; i++) {
            collect(root, files[i], null, found);
            if (files[i].isDirectory()) {
                // Progress only advances after a top-level folder; loose root files are counted
                // but first sent with the next report. With 4 entries, the second gives 2 * 99 / 4
                // = 49, and the last gives at most 99, so only the final report reaches 100.
                report(main, types, listener, found, (i + 1) * 99 / files.length);
            }
        }
        // Running apps become memory items only when that group is asked and the device is below
        // API 26; their items have no path, which JCActivity treats as a process to end.
        if (types.get(JunkType.MEMORYJUNK.ordinal()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            for (AppInfo app : AppScanner.getInstance().getRunningApps()) {
                found.get(JunkType.MEMORYJUNK.ordinal()).add(new JunkItem(null, app.getSize(), app.getPackageName()));
            }
        }
        report(main, types, listener, found, 100);
        // Handler posts run in the order they were queued, so onScanFinished arrives after every
        // progress-100 report.
        main.post(new Runnable() {
            @Override
            public void run() {
                // remove returns true only while the scan is still registered, so a stopped scan
                // neither stores its time nor reports finishing, and a listener is finished at
                // most once.
                if (activeListeners.remove(listener)) {
                    Prefs.putLong("junk_scan_time", System.currentTimeMillis());
                    listener.onScanFinished();
                }
            }
        });
    }

    /**
     * Posts a copy of each asked group's items to the listener, unless its scan is stopped by then.
     */
    private static void report(Handler main, SparseBooleanArray types, final JunkScanListener listener,
                               List<List<JunkItem>> found, final int progress) {
        for (final JunkType type : JunkType.values()) {
            if (types.get(type.ordinal())) {
                // A copy per post, because the scan thread keeps adding to found while the main
                // thread reads the posted list.
                final List<JunkItem> items = new ArrayList<>(found.get(type.ordinal()));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activeListeners.contains(listener)) {
                            deliver(listener, type, progress, items);
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps a type to its callback; MEMORYJUNK, the last value, falls to the default branch.
     */
    private static void deliver(JunkScanListener listener, JunkType type, int progress, List<JunkItem> items) {
        switch (type) {
            case SYSTEMJUNK:
                listener.onSystemJunkScanned(progress, items);
                break;
            case THUMBNAIL:
                listener.onThumbnailScanned(progress, items);
                break;
            case CACHE:
                listener.onCacheScanned(progress, items);
                break;
            case APK:
                listener.onApkScanned(progress, items);
                break;
            default:
                listener.onMemoryScanned(progress, items);
                break;
        }
    }

    /**
     * Files in a .thumbnails folder are thumbnails, files in an app's cache folder
     * (Android/data/PACKAGE/cache) are cache; elsewhere *.log and *.tmp are system junk and *.apk
     * are APKs. file is in dir; a folder is walked whole.
     */
    private static void collect(File dir, File file, JunkType folderType, List<List<JunkItem>> found) {
        // Lower-cased with Locale.US so .Thumbnails or CACHE also match, whatever the device
        // language.
        String name = file.getName().toLowerCase(Locale.US);
        // A type inherited from a matched ancestor folder wins over every rule below, so an .apk
        // inside .thumbnails counts as a thumbnail.
        JunkType type = folderType;
        if (file.isDirectory()) {
            if (type == null && ".thumbnails".equals(name)) {
                type = JunkType.THUMBNAIL;
            } else if (type == null && "cache".equals(name) && dir.getParentFile() != null
                    && "data".equals(dir.getParentFile().getName())) {
                type = JunkType.CACHE;
            }
            File[] files = file.listFiles();
            // Children are walked depth first with this folder as their dir; an unreadable folder
            // lists as null and is skipped.
            for (int i = 0; files != null && i < files.length; i++) {
                collect(file, files[i], type, found);
            }
            return;
        }
        // Outside a typed folder, names ending .log or .tmp become system junk and .apk ones APKs;
        // any other file, such as notes.txt, is ignored.
        if (type == null && (name.endsWith(".log") || name.endsWith(".tmp"))) {
            type = JunkType.SYSTEMJUNK;
        } else if (type == null && name.endsWith(".apk")) {
            type = JunkType.APK;
        }
        if (type != null) {
            // The size is file.length() in bytes at scan time; the package name slot is used only
            // by memory items.
            found.get(type.ordinal()).add(new JunkItem(file.getPath(), file.length(), null));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as no action.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_UPDATE_NOTIFICATION_BAR.equals(action)) {
            showNotificationBar();
        } else if (ACTION_OPEN_FLOATING_BALL.equals(action)) {
            openFloatingBall();
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it unless new
        // start requests are pending.
        return START_NOT_STICKY;
    }

    /**
     * The ongoing bar with the last junk size; a tap opens the home screen.
     */
    private void showNotificationBar() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from API 26; creating an existing channel again leaves it as it
            // is, so each update can call this.
            manager.createNotificationChannel(new NotificationChannel("bar", getString(R.string.ui), NotificationManager.IMPORTANCE_LOW));
        }
        // The extra tells MainActivity the tap came from the bar; NEW_TASK is needed to start an
        // activity from a service context.
        Intent intent = new Intent(this, MainActivity.class).putExtra("NotificationBar", "home")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The text shows the stored LAST_JUNK_SIZE, formatted 0 when none is stored.
        Notification notification = new NotificationCompat.Builder(this, "bar").setSmallIcon(R.drawable.wk)
                .setContentTitle(getString(R.string.ui))
                .setContentText(getString(R.string.bar_junk, SizeFormatter.format(Prefs.getLong("LAST_JUNK_SIZE", 0L))))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        manager.notify(BAR_ID, notification);
    }

    /**
     * Adds the floating ball over other apps, once; a tap opens the home screen to boost.
     */
    private void openFloatingBall() {
        if (floatingBall != null) {
            return;
        }
        ImageView ball = new ImageView(this);
        ball.setImageResource(R.drawable.xk);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ltService.this, MainActivity.class).putExtra("floatBall", true)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        int size = DisplayUtils.dpToPx(this, 48);
        // TYPE_APPLICATION_OVERLAY is required from API 26, where apps may no longer use
        // TYPE_PHONE; both need the draw-over-other-apps permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(ball, params);
        // Set only after addView returns, so a throwing addView leaves the guard open for a later
        // try.
        floatingBall = ball;
    }
}
