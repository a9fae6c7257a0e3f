/*
 * Sends debug-level messages to Android's log under one fixed tag.
 */
package app.notify;

import android.util.Log;

public class DebugLog {

    public static void log(String message) {
        Log.d("JunkCleaner", message);
    }
}
