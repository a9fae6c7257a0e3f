/*
 * Static accessors for booleans, longs and ints stored under string keys in the private
 * preferences file app_prefs, which every call opens through AppContextHolder's context. Reads
 * return the given default when a key is absent; writes use apply, which updates memory at once
 * and saves to disk in the background.
 */
package app.notify;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and remembered values, in one SharedPreferences file.
 */
public class Prefs {

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
