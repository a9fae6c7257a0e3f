package com.lorvono.fast.junkmaster.ma;

import com.lorvono.fast.junkmaster.j.ltService;

import app.notify.Prefs;

public class JunkStateChecker {

    /**
     * True when a scan within the cache time left no junk.
     */
    public static boolean isBestState() {
        return !ltService.isJunkOutOfCacheTime() && Prefs.getLong("LAST_JUNK_SIZE", 0L) == 0;
    }
}
