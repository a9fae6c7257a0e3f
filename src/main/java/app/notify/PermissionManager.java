/*
 * Hands out permission checks and runs the overlay request. The overlay request keeps one pending
 * callback and the application context. The activity result must then be passed to
 * onActivityResult, which checks the permission again and calls back once.
 */
package app.notify;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionManager {
    /**
     * Request code that marks the overlay settings screen's result.
     */
    private static final int REQUEST_OVERLAY = 89;
    private static final PermissionManager instance = new PermissionManager();
    /**
     * A single slot: a second request before the first returns replaces the earlier callback,
     * which then never hears back.
     */
    private PermissionCallback overlayCallback;
    private Context overlayContext;

    public static PermissionManager getInstance() {
        return instance;
    }

    public PermissionResult getPermission(Context context, String permission) {
        return new PermissionResult(context, permission);
    }

    /**
     * Opens the overlay settings of this app; when the user comes back (BaseActivity hands the
     * result on), the callback gets the permission's state.
     */
    public void requestOverlayPermission(Activity activity, PermissionCallback callback) {
        overlayCallback = callback;
        // The application context is kept instead of the activity, for the check made when the
        // result comes back.
        overlayContext = activity.getApplicationContext();
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), REQUEST_OVERLAY);
    }

    public void onActivityResult(int requestCode) {
        // The slot is cleared before the callback runs, so each request is answered once. Results
        // with any other request code are ignored.
        PermissionCallback callback = overlayCallback;
        if (requestCode == REQUEST_OVERLAY && callback != null) {
            overlayCallback = null;
            // The result is built now, so it reflects the state after the user has left the
            // settings screen.
            callback.onResult(new PermissionResult[]{new PermissionResult(overlayContext, Manifest.permission.SYSTEM_ALERT_WINDOW)});
        }
    }
}
