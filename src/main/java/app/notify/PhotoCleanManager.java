/*
 * A per-context singleton that lazily starts one photo scan and keeps it. A new context from
 * AppContextHolder gives a new manager, whose first getScanner call starts a fresh scan.
 */
package app.notify;

import android.content.Context;

public class PhotoCleanManager {
    private static PhotoCleanManager instance;
    private final Context app;
    private PhotoScanTask scanner;

    private PhotoCleanManager(Context app) {
        this.app = app;
    }

    public static synchronized PhotoCleanManager getInstance() {
        if (instance == null || instance.app != AppContextHolder.getContext()) {
            instance = new PhotoCleanManager(AppContextHolder.getContext());
        }
        return instance;
    }

    /**
     * The photo scan, started on the first call.
     */
    public synchronized PhotoScanTask getScanner() {
        // Synchronized with the null check so that concurrent callers share one scan, which is
        // started before it is returned.
        if (scanner == null) {
            scanner = new PhotoScanTask(getRecordManager());
            scanner.start();
        }
        return scanner;
    }

    /**
     * Returns PhotoScanner's instance for the context this manager was built with.
     */
    public PhotoScanner getRecordManager() {
        return PhotoScanner.getInstance(app);
    }
}
