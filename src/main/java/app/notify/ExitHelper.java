package app.notify;

import android.app.Activity;

public class ExitHelper {

    /**
     * Closes the app's remaining screens.
     */
    public static void onExit(Activity activity) {
        activity.finishAffinity();
    }
}
