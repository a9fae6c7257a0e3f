package app.notify;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the reward service (turntable, sign-in gold, million reward): each request and its
 * source go to the log, tag "ToolLauncher".
 */
public class ToolLauncher {

    public static void openTurntable(String source) {
        Log.i("ToolLauncher", "turntable from " + source);
    }

    public static void openSignIn(String source) {
        Log.i("ToolLauncher", "signIn from " + source);
    }

    public static void openMillionReward(Activity activity) {
        Log.i("ToolLauncher", "millionReward from " + activity.getClass().getSimpleName());
    }
}
