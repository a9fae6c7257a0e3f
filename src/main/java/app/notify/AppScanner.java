/*
 * Lists apps in two ways. The installed launcher apps come from AppCleanNotifier's scan. The
 * running apps are gathered from the ActivityManager's process list, cut down to distinct package
 * names other than this app's own, and each is turned into an AppInfo by AppCleanNotifier.
 */
package app.notify;

import android.app.ActivityManager;
import android.content.Context;

import com.lorvono.fast.junkmaster.data.model.AppInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AppScanner {
    private static final AppScanner instance = new AppScanner();

    public static AppScanner getInstance() {
        return instance;
    }

    /**
     * The installed launcher apps, from AppCleanNotifier's scan.
     */
    public List<AppInfo> scanApps(Context context, int flag) {
        return AppCleanNotifier.InstanceHolder.getInstance().getInstalledApps(context);
    }

    /**
     * The apps of the running processes, other than this one; the system lists them below API 26.
     */
    public List<AppInfo> getRunningApps() {
        Context context = AppContextHolder.getContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A process can carry several packages and a package can run in several processes. The
        // LinkedHashSet keeps each name once, in the order first seen.
        Set<String> packages = new LinkedHashSet<>();
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, in which case the result is an empty list.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                for (String packageName : process.pkgList) {
                    if (!packageName.equals(context.getPackageName())) {
                        packages.add(packageName);
                    }
                }
            }
        }
        List<AppInfo> apps = new ArrayList<>();
        for (String packageName : packages) {
            AppInfo appInfo = AppCleanNotifier.InstanceHolder.getInstance().loadAppInfo(context, packageName);
            // Packages for which loadAppInfo returns null are left out, so the result can be
            // shorter than the set of names.
            if (appInfo != null) {
                apps.add(appInfo);
            }
        }
        return apps;
    }
}
