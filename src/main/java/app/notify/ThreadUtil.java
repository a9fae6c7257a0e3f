package app.notify;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the app's file and database work; tasks run in the order given.
 */
public class ThreadUtil {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }
}
