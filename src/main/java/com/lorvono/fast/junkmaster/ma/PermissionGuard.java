/*
 * Gates actions behind permissions. guard runs the callback at once when write storage access is
 * held; otherwise it keeps the callback in pending and asks the system, and
 * onRequestPermissionsResult runs it if granted. guardBoost runs its callback when notification
 * access is held or was asked for before, otherwise it opens the listener settings. One shared
 * instance is reached through PermissionGuardHolder.
 */
package com.lorvono.fast.junkmaster.ma;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import app.notify.InstanceHolder;
import app.notify.Prefs;

/**
 * Runs an action once the permission it needs is there: storage for the junk tools, notification
 * access (asked once) for boost.
 */
public class PermissionGuard {
    /**
     * Only results carrying this code reach the pending callback.
     */
    private static final int REQUEST_STORAGE = 87;
    public static final int REQUEST_NOTIFICATION = 88;
    /**
     * One slot: a second guard before the answer replaces the first callback, which then never
     * runs.
     */
    private PermissionGuardCallback pending;

    public interface PermissionGuardCallback {
        void onGranted();
    }

    public static class PermissionGuardHolder {
        /**
         * Created when the holder class is first used; class initialisation makes that happen
         * once.
         */
        private static final PermissionGuard instance = new PermissionGuard();

        public static PermissionGuard getInstance() {
            return instance;
        }
    }

    public void guard(Activity activity, int type, PermissionGuardCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    /**
     * BaseActivity hands its permission results on to here.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionGuardCallback callback = pending;
        if (requestCode != REQUEST_STORAGE || callback == null) {
            return;
        }
        // Cleared before calling, so a repeated result cannot run the callback twice.
        pending = null;
        // A denial or an empty result, as from a cancelled request, drops the callback without
        // calling it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        }
    }

    /**
     * With notification access, or once it was asked for, boost opens at once; else the
     * notification-listener settings open for result 88.
     */
    public void guardBoost(Activity activity, PermissionGuardCallback callback) {
        if (hasNotificationPermission(activity) || Prefs.getBoolean("boost_permission_asked", false)) {
            callback.onGranted();
            return;
        }
        // Stored before opening settings, so the next boost runs its callback even if access was
        // never granted.
        Prefs.putBoolean("boost_permission_asked", true);
        activity.startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), REQUEST_NOTIFICATION);
    }

    public boolean hasNotificationPermission(Context context) {
        return InstanceHolder.getInstance().hasPermission(context);
    }

    public void release() {
        // After release, a late storage result finds no callback and does nothing.
        pending = null;
    }
}
