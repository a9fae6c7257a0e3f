/*
 * Builds and posts the ongoing junk-cleaning notification, and keeps a stored list of launchable
 * installed apps in step with the device. The notification path runs refreshIfEnabled or
 * refreshNotification, then showNotification, then buildNotificationViews, which dedupes the junk
 * items and loads each icon from a per-package PNG cache under the private "icon" directory. The
 * app-list path runs loadAppsAsync and AppLoadTask, which scan packages through
 * listInstalledPackages and getInstalledApps, convert them with toAppInfo, order them with
 * sortByEnabledState, and then seed or sync the repository. saveIconToCache and findCachedIcon
 * share the file name format packageName_versionName.png, so the two must change together.
 */
package app.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvono.fast.junkmaster.R;
import com.lorvono.fast.junkmaster.data.model.AppInfo;
import com.lorvono.fast.junkmaster.data.model.JunkItem;
import com.lorvono.fast.junkmaster.ma.glsigmger;
import com.brivetix.app.MyApp;
import com.brivetix.app.modules.NotificationFuncRelevant.NotificationListActivity;
import com.brivetix.app.modules.NotificationFuncRelevant.NotificationWelcomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCleanNotifier {

    /**
     * Private, so the only instance in the shown code is the one InstanceHolder creates; the
     * refresh methods reach it through the holder rather than through this.
     */
    private AppCleanNotifier() {}

    private NotificationManager notificationManager;
    private Toast toast = null;
    /**
     * Text view inside the toast layout, captured the first time showToast inflates it and reused
     * by every later call.
     */
    private TextView countView;
    /**
     * Scratch buffers that sortByEnabledState clears and refills on each call; sortedList is
     * returned directly, so a caller that keeps the result must copy it before the next call.
     */
    private List<AppInfo> sortedList = new ArrayList<>();
    private List<AppInfo> enabledList = new ArrayList<>();
    private List<AppInfo> disabledList = new ArrayList<>();
    /**
     * Read and written only through getEnabled and setEnabled; nothing else in this class consults
     * it.
     */
    private boolean enabled = false;

    {
        // Runs once, when the holder builds the single instance, so MyApp.getInstance() must
        // already be usable before InstanceHolder is first touched.
        notificationManager = (NotificationManager) MyApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static class InstanceHolder {
        private static AppCleanNotifier instance = new AppCleanNotifier();

        public static AppCleanNotifier getInstance() {
            return instance;
        }
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 显示垃圾通知，开关关闭时不显示
     */
    public void refreshIfEnabled(Context context) {

        // The switch counts as on when it has never been stored, because the default passed here
        // is true.
        boolean show = Prefs.getBoolean("notification_switch_state", true);
        if (show) {
            try {
                // The fully qualified app.notify.InstanceHolder is the package-level class, not
                // the nested holder; it supplies the junk items, and this class's own singleton
                // renders them.
                InstanceHolder.getInstance().showNotification(context, app.notify.InstanceHolder.getInstance().getItems());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 不检查开关，直接显示通知
     */
    public void refreshNotification(Context context) {
        // Same path as refreshIfEnabled without reading the switch; any exception from fetching
        // items or posting is printed and swallowed.
        try {
            InstanceHolder.getInstance().showNotification(context, app.notify.InstanceHolder.getInstance().getItems());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelNotification() {
        if (notificationManager != null) {
            // Uses the same id 17 as showNotification, so it removes the notification posted
            // there.
            notificationManager.cancel(17);
        }
    }

    private void showNotification(Context context, List<JunkItem> items) {
        String channelId = "channel_1";

        // 创建Notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        RemoteViews remoteViews = buildNotificationViews(context, items);

        // A null view means no items remain after filtering, so any notification already showing
        // is removed instead of left with stale content.
        if (remoteViews == null) {
            if (notificationManager != null) {
                notificationManager.cancel(17);
            }
        } else {
            // Records the first display time in seconds, and only while the stored value is still
            // 0; every later show leaves the timestamp and the one-time log call alone.
            if (Prefs.getLong("notification_show_time", 0L) == 0L) {
                Analytics.logInfo("NotiMNotiShow", items.size() + "");
                Prefs.putLong("notification_show_time", System.currentTimeMillis() / 1000L);
            }
            // Android8.0以上需要创建通知渠道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Runs on every show for API 26 and up; creating a channel whose id already exists
                // does not create a second one.
                NotificationChannel channel = new NotificationChannel(channelId, "channel_name_1", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            Intent intent;
            // Without the permission checked by the package-level holder, a tap opens the welcome
            // screen; with it, the list screen opens with the "clean" and "notification" extras.
            if (!app.notify.InstanceHolder.getInstance().hasPermission(context)) {
                intent = new Intent(context, NotificationWelcomeActivity.class);
            } else {
                intent = new Intent(context, NotificationListActivity.class);
                intent.putExtra("NotificationMng", "clean");
                intent.putExtra("source", "notification");
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Ongoing with auto-cancel off, so the notification stays until cancelNotification or
            // a later empty refresh removes it; the custom RemoteViews supplies all visible
            // content.
            Notification notification = builder.setSmallIcon(R.drawable.wk).setWhen(System.currentTimeMillis())
                    .setAutoCancel(false).setContentIntent(pendingIntent)
                    .setOngoing(true).setPriority(NotificationCompat.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContent(remoteViews).build();

            try {
                // Reusing id 17 replaces the existing notification rather than stacking a new one;
                // a failure to post is silently ignored.
                notificationManager.notify(17, notification);
            } catch (Exception e) {
            }
        }
    }

    private RemoteViews buildNotificationViews(Context context, List<JunkItem> items) {

        // Root layout f1; child rows are added into its yw container, and the method returns null
        // instead of this view when nothing is left to show.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.f1);
        List<JunkItem> uniqueList = filterUniqueItems(context, items);

        if (uniqueList != null && uniqueList.size() != 0) {

            // Clears children from a previous build before the single-item or multi-item rows are
            // added.
            remoteViews.removeAllViews(R.id.yw);
            if (uniqueList != null && uniqueList.size() == 1) {
                JunkItem item = uniqueList.get(0);
                RemoteViews remoteSingle = new RemoteViews(context.getPackageName(), R.layout.f_);
                String packageName = item.getPackageName();
                // The icon comes from the cached PNG first, then the item's own icon resource,
                // then drawable dg, in that order.
                Bitmap iconBitmap = loadIcon(packageName);

                if (iconBitmap != null) {
                    remoteSingle.setImageViewBitmap(R.id.y9, iconBitmap);
                } else if (item.getIconRes() != 0) {
                    remoteSingle.setImageViewResource(R.id.y9, item.getIconRes());
                } else {
                    remoteSingle.setImageViewResource(R.id.y9, R.drawable.dg);
                }

                // Reads the label through PackageManager; when the package is gone or has an empty
                // label, the layout's default text stays.
                AppInfo appInfo = loadAppInfo(context, packageName);
                if (appInfo != null && !TextUtils.isEmpty(appInfo.getLabel())) {
                    remoteSingle.setTextViewText(R.id.z9, appInfo.getLabel());
                }
                remoteViews.addView(R.id.yw, remoteSingle);

            } else {
                // At most four slots are filled; with six unique items, slots 0 to 2 get app icons
                // and slot 3 gets drawable r4 in place of an icon.
                int count = uniqueList.size() < 4 ? uniqueList.size() : 4;

                for (int i = 0; i < count; i++) {
                    JunkItem item = uniqueList.get(i);
                    RemoteViews child = new RemoteViews(context.getPackageName(), R.layout.f0);
                    String packageName = item.getPackageName();
                    Bitmap iconBitmap = loadIcon(packageName);

                    if (i == 3) {
                        child.setImageViewResource(R.id.y9, R.drawable.r4);
                    } else {
                        if (iconBitmap != null) {
                            child.setImageViewBitmap(R.id.y9, iconBitmap);
                        } else if (item.getIconRes() != 0) {
                            child.setImageViewResource(R.id.y9, item.getIconRes());
                        } else {
                            child.setImageViewResource(R.id.y9, R.drawable.dg);
                        }
                    }
                    remoteViews.addView(R.id.yw, child);
                }

            }

            Intent intent;
            if (!app.notify.InstanceHolder.getInstance().hasPermission(context)) {
                intent = new Intent(context, NotificationWelcomeActivity.class);
            } else {
                intent = new Intent(context, NotificationListActivity.class);
                intent.putExtra("NotificationMng", "clean");
                intent.putExtra("source", "notification");
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // The click target is the yt view, which also receives the action text set below.
            remoteViews.setOnClickPendingIntent(R.id.yt, pendingIntent);

            // Counts the raw items, not the deduplicated list; for items a, a, b the notification
            // shows 3 while only two icons appear.
            int allCount = items != null ? items.size() : 0;

            remoteViews.setTextViewText(R.id.yu, context.getString(R.string.pf));
            remoteViews.setTextViewText(R.id.yt, context.getString(R.string.pe));
            remoteViews.setTextViewText(R.id.yv, "" + allCount);

        } else {
            remoteViews = null;
        }

        return remoteViews;
    }


    /**
     * Keeps the first item for each package and drops items for this app's own package; for [a, b,
     * a, self] the result is [a, b], and a null list gives an empty one.
     */
    private List<JunkItem> filterUniqueItems(Context context, List<JunkItem> items) {
        List<JunkItem> list = new ArrayList<>();

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                JunkItem junkItem = items.get(i);
                if (!containsPackage(junkItem, list) && !junkItem.getPackageName().equals(context.getPackageName())) {
                    list.add(junkItem);
                }
            }
        }
        return list;
    }

    /**
     * Linear scan comparing package names, so filtering costs grows with the square of the item
     * count.
     */
    private boolean containsPackage(JunkItem item, List<JunkItem> list) {
        boolean exists = false;
        for (int i = 0; i < list.size(); i++) {
            JunkItem junkItem = list.get(i);
            if (item.getPackageName().equals(junkItem.getPackageName())) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Intersects all installed packages with those that resolve a MAIN/LAUNCHER activity, skipping
     * this app, so only packages with a launcher entry are kept.
     */
    public List<AppInfo> getInstalledApps(Context context) {
        //获取packagemanager
        PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = listInstalledPackages(context, 0);
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
        List<AppInfo> listData = new ArrayList<>();

        // Keyed by package name, so a package with several launcher activities produces one entry;
        // the output follows HashMap key order, not install or scan order.
        Map<String, AppInfo> appsByPackage = new HashMap<>();

        //遍历所有应用程序包信息的集合
        if (packageInfos != null) {
            for (PackageInfo packageInfo : packageInfos) {

                if (packageInfo.packageName.equals(context.getPackageName())) {
                    //去掉自己
                } else {
                    //只处理有桌面图标的程序
                    for (ResolveInfo resolveInfo : queryIntentActivities) {
                        if (packageInfo.packageName.equals(resolveInfo.activityInfo.packageName)) {

                            AppInfo item = toAppInfo(packageInfo, packageManager);
                            appsByPackage.put(packageInfo.packageName, item);
                        }
                    }
                }
            }
            for (String packageName : appsByPackage.keySet()) {
                listData.add(appsByPackage.get(packageName));
            }
        }
        return listData;
    }

    public boolean isUserApp(ApplicationInfo info) {

        boolean flag = false;
        // FLAG_SYSTEM is a single bit, so the masked value is either 0 or the flag itself, and
        // flag ends up true only for apps without the system bit.
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
            flag = true;
        } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            flag = true;
        }

        return flag;
    }

    /**
     * Builds the stored record: label, install time, package name and version, with the size
     * always 0. It also schedules the icon to be written to the cache as a side effect.
     */
    public AppInfo toAppInfo(PackageInfo info, PackageManager packageManager) {

        ApplicationInfo applicationInfo = info.applicationInfo;
        AppInfo appInfo = new AppInfo();
        String label = packageManager.getApplicationLabel(info.applicationInfo).toString();
        appInfo.setLabel(label);

        appInfo.setInstallTime(info.firstInstallTime);

        appInfo.setPackageName(info.packageName);
        appInfo.setVersion(info.versionName);

        long size = 0;
        appInfo.setSize(size);

        // Looks for a cached icon matching the current version first, and only falls back to
        // IconLoader when none is found.
        Bitmap bitmap = findCachedIcon(info.packageName, info.versionName);

        if (bitmap == null) {
            bitmap = IconLoader.getInstance().loadIcon(applicationInfo);
        }
        saveIconToCache(bitmap, info);

        // Packages on WhiteList are always "off"; otherwise user apps start "on" and system apps
        // "off", which is the state sortByEnabledState later groups on.
        if (WhiteList.getInstance().contains(info.packageName)) {
            appInfo.setState("off");
        } else {

            boolean isUserApp = isUserApp(info.applicationInfo);
            if (isUserApp) {
                appInfo.setState("on");
            } else {
                appInfo.setState("off");
            }
        }
        return appInfo;
    }

    public void saveIconToCache(final Bitmap bitmap, final PackageInfo info) {

        // Runs on a background thread, so the file may not exist yet when toAppInfo returns.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                File dir = AppContextHolder.getContext().getDir("icon", Context.MODE_PRIVATE);
                if (bitmap != null) {
                    File file = new File(dir, info.packageName + "_" + info.versionName + ".png");

                    // Writes only when the file is missing or empty, so an icon already cached for
                    // this package and version is never overwritten.
                    if (!file.exists() || file.length() <= 0) {
                        FileOutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * The version comes from the stored record, so the icon is found only after the package has
     * been saved through the repository; without a record the result is null.
     */
    public Bitmap loadIcon(String packageName) {

        List<AppInfo> list = AppRepository.getInstance().getDao().findByPackage(packageName);

        Bitmap bitmap = null;
        if (list != null && list.size() != 0) {
            AppInfo appInfo = list.get(0);
            bitmap = findCachedIcon(packageName, appInfo.getVersion());
        }
        return bitmap;
    }

    public Bitmap findCachedIcon(String packageName, String versionName) {
        Bitmap bitmap = null;
        Context context = AppContextHolder.getContext();
        File cacheDir = context.getDir("icon", Context.MODE_PRIVATE);
        String filePath = "";
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Matches by substring of the full path against the name saveIconToCache
                    // writes, and stops at the first matching file.
                    if(file.getPath().contains(packageName+"_"+versionName+".png")){
                        DebugLog.log("file path :"+file.getPath());
                        filePath = file.getAbsolutePath();
                        break;
                    }
                }
            }
        }
        bitmap = BitmapFactory.decodeFile(filePath);
        return bitmap;
    }

    // 通过 pm list packages 命令列出包名，再逐个获取包信息
    public static List<PackageInfo> listInstalledPackages(Context context, int flag) {

        Process process = null;
        BufferedReader reader = null;

        String line;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = new ArrayList<>();
        try {
            // Each output line has the form "package:com.example", and the substring after the
            // first colon is the package name; a line without a colon is kept whole, since indexOf
            // gives -1 and the substring starts at 0.
            process = Runtime.getRuntime().exec("pm list packages");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = reader.readLine()) != null) {
                line = line.substring(line.indexOf(':') + 1);
                try {
                    packageInfos.add(pm.getPackageInfo(line, flag));
                } catch (PackageManager.NameNotFoundException e) {
                    // A package removed while the list is read is left out; the rest are still read.
                    e.printStackTrace();
                }
            }
            // Waits for the command to exit after its output is read; an exception here or earlier
            // still returns whatever packages were collected before it.
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return packageInfos;
    }

    /**
     * Reuses one Toast and its inflated view across calls, so the view is built from the context
     * of the first call only.
     */
    public void showToast(Context context, String name, String state) {

        if (toast == null) {
            toast = new Toast(context);
            View customView = LayoutInflater.from(context).inflate(R.layout.hs, null);
            countView = customView.findViewById(R.id.a92);
            toast.setView(customView);
        }

        String text = "";
        // State "on" appends string ps to the name; any other state, including null, appends
        // string pr.
        if ("on".equals(state)) {
            text = name + " " + context.getResources().getString(R.string.ps);
        } else {
            text = name + " " + context.getResources().getString(R.string.pr);
        }
        countView.setText(text);

        // The text is updated before this check, but the toast is not shown for an Activity that
        // is finishing or destroyed.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        toast.show();
    }

    /**
     * 将非系统应用缓存到数据库中
     */
    public void cacheAppInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {

            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                // The empty branch skips system packages; only apps without the system bit are
                // converted and saved to the repository.
                if (!((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                } else {
                    AppInfo item = toAppInfo(packageInfo, packageManager);
                    AppRepository.getInstance().getDao().save(item);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从PackageManager获取应用信息，找不到时返回null
     */
    public AppInfo loadAppInfo(Context context, String packageName) {
        AppInfo appInfo = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                // Converting through toAppInfo also schedules an icon cache write, so each label
                // lookup from the notification can touch the icon directory.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                appInfo = toAppInfo(packageInfo, packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appInfo;
    }

    public boolean shouldShowManagement() {

        boolean flag = false;
        // Returns false when AppController has no instance; otherwise the value comes from its
        // consts.
        if (AppController.getInstance() != null) {
            flag = AppController.getInstance().getConsts().isShowNotificationManagement();
        }
        return flag;
    }


    /**
     * Scans apps off the main thread and then, on a further background thread, either seeds an
     * empty repository with the whole list or syncs it against the stored records.
     */
    class AppLoadTask extends BaseAsyncTask<Void, Void, List<AppInfo>> {

        private Context context;
        /**
         * Empty fallback returned by doInBackground when the scan or the sort yields nothing;
         * onPostExecute later refills it with the delivered result.
         */
        private List<AppInfo> results = new ArrayList<>();

        public AppLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AppInfo> doInBackground(Void... params) {

            List<AppInfo> appInfoList = getInstalledApps(context);
            if (appInfoList != null && appInfoList.size() != 0) {
                // Copied because sortByEnabledState returns the shared sortedList, which a later
                // sort would clear.
                appInfoList = new ArrayList<>(sortByEnabledState(appInfoList));

                if (appInfoList != null && appInfoList.size() != 0) {
                } else {
                    appInfoList = results;
                }
            } else {
                appInfoList = results;
            }
            return appInfoList;
        }

        @Override
        protected void onPostExecute(final List<AppInfo> result) {
            super.onPostExecute(result);

            if (context != null) {

                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {

                        results.clear();
                        results.addAll(result);
                        Log.e("zzzz", "appInfoList = " + results.toString());
                        // An empty or null store takes every scanned app in one saveAll; otherwise
                        // only the differences are applied by syncAppInfos.
                        List<AppInfo> list = AppRepository.getInstance().getDao().getAll();

                        if (list == null || list.size() == 0) {
                            AppRepository.getInstance().getDao().saveAll(results);
                        } else {
                            syncAppInfos(context, results, list);
                        }
                    }
                });

            }
        }
    }

    public void loadAppsAsync(Context context) {
        // Each call creates a new task; the context is held until the background sync finishes.
        new AppLoadTask(context).execute();
    }

    /**
     * Stored packages missing from the fresh scan are deleted and new ones are saved; packages
     * present in both are left unchanged.
     */
    public void syncAppInfos(Context context, List<AppInfo> scannedApps, List<AppInfo> storedApps) {

        // For stored [a, b] and scanned [b, c]: a is deleted and listed, c is saved, b is left as
        // it is, and ignorePackages receives [a].
        List<String> removedPackages = new ArrayList<>();
        for (AppInfo appInfo : storedApps) {
            if (!containsPackageName(appInfo.getPackageName(), scannedApps)) {
                AppRepository.getInstance().getDao().delete(appInfo.getPackageName());
                removedPackages.add(appInfo.getPackageName());
            }
        }

        for (AppInfo appInfo : scannedApps) {
            if (!containsPackageName(appInfo.getPackageName(), storedApps)) {
                AppRepository.getInstance().getDao().save(appInfo);
            }
        }

        // The package-level holder is called only when at least one stored package disappeared.
        if (removedPackages.size() > 0) {
            app.notify.InstanceHolder.getInstance().ignorePackages(context, removedPackages);
        }
    }

    private boolean containsPackageName(String packageName, List<AppInfo> appList) {
        boolean result = false;
        for (int i = 0; i < appList.size(); i++) {
            AppInfo appInfo = appList.get(i);
            // Null entries are skipped, and TextUtils.equals treats two null package names as
            // equal.
            if (appInfo != null && TextUtils.equals(appList.get(i).getPackageName(), packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Stable partition: apps not in state "off" come first in their original order, followed by
     * the "off" ones; [A on, B off, C on] becomes [A, C, B].
     */
    public List<AppInfo> sortByEnabledState(List<AppInfo> list) {

        sortedList.clear();
        enabledList.clear();
        disabledList.clear();
        for (int i = 0; i < list.size(); i++) {
            AppInfo appInfo = list.get(i);
            String state = appInfo.getState();

            if (state.equals("off")) {
                appInfo.setState("off");
                disabledList.add(appInfo);
            } else {
                enabledList.add(appInfo);
            }
        }
        sortedList.addAll(enabledList);
        sortedList.addAll(disabledList);
        return sortedList;
    }


}
