/*
 * Returns the pixel height from an activity's current display metrics.
 */
package app.notify;

import android.app.Activity;

public class ScreenUtil {

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
