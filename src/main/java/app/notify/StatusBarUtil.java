/*
 * Sets the colour of an activity window's status bar.
 */
package app.notify;

import android.app.Activity;

public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
