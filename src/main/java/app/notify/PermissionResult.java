package app.notify;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * One permission's state when it was asked, and a check of it now.
 */
public class PermissionResult {
    private final Context context;
    private final String permission;
    private final boolean granted;

    public PermissionResult(Context context, String permission) {
        this.context = context;
        this.permission = permission;
        granted = verify(context);
    }

    public boolean isGranted() {
        return granted;
    }

    /**
     * Checks the permission now, with the given context or, when null, the result's own.
     */
    public boolean verify(Context context) {
        Context target = context != null ? context : this.context;
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Settings.canDrawOverlays(target);
        }
        return ContextCompat.checkSelfPermission(target, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
