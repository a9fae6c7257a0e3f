/*
 * Robolectric tests for the junk scan started through ltService.startScan, which reports results
 * to a JunkScanListener, together with the cache-time and best-state checks. Recorder is the
 * listener used here. For each callback it stores the sorted file names of the reported items
 * under a group key, keeps the item counts of intermediate system reports, and notes when the scan
 * finishes. types builds the per-kind on/off switches by index. Every scan is followed by flush
 * before its results are asserted.
 */
package com.lorvono.fast.junkmaster;

import android.os.Environment;
import android.util.SparseBooleanArray;
import app.notify.Prefs;
import com.lorvono.fast.junkmaster.j.*;
import com.lorvono.fast.junkmaster.j.da.JunkItem;
import com.lorvono.fast.junkmaster.ma.JunkStateChecker;
import java.io.File;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorvono.fast.junkmaster.HomeCardTest.write;
import static com.lorvono.fast.junkmaster.TestSupport.flush;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JunkScanTest {

    static class Recorder extends JunkScanListener {
        /**
         * A later callback for the same group replaces that group's earlier list, so groups holds
         * the last report of each kind.
         */
        final Map<String, List<String>> groups = new HashMap<>();
        final List<Integer> running = new ArrayList<>();
        boolean finished;

        private void record(String group, List<JunkItem> items) {
            List<String> names = new ArrayList<>();
            for (JunkItem item : items) {
                names.add(new File(item.getPath()).getName());
            }
            // Sorting keeps the assertions independent of the order in which the scan walked
            // directories.
            java.util.Collections.sort(names);
            groups.put(group, names);
        }

        @Override
        protected void onMessage(String message) {
        }

        @Override
        protected void onSystemJunkScanned(int progress, List<JunkItem> items) {
            record("system", items);
            // Reports below 100 percent are intermediate. Their sizes are kept to show the list
            // growing, for example [1, 2] for two top folders.
            if (progress < 100) {
                running.add(items.size());
            }
        }

        @Override
        protected void onThumbnailScanned(int progress, List<JunkItem> items) {
            record("thumbnails", items);
        }

        @Override
        protected void onCacheScanned(int progress, List<JunkItem> items) {
            record("cache", items);
        }

        @Override
        protected void onApkScanned(int progress, List<JunkItem> items) {
            record("apk", items);
        }

        @Override
        protected void onMemoryScanned(int progress, List<JunkItem> items) {
            record("memory", items);
        }

        @Override
        protected void onScanFinished() {
            finished = true;
        }
    }

    /**
     * The i-th argument sets index i. Indices not given are never put, so types(true) switches on
     * only index 0.
     */
    static SparseBooleanArray types(boolean... on) {
        SparseBooleanArray types = new SparseBooleanArray();
        for (int i = 0; i < on.length; i++) {
            types.put(i, on[i]);
        }
        return types;
    }

    @Test
    public void eachFileLandsInItsGroupAndATypeSwitchedOffIsNotScanned() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The expected grouping shows the rules. a.LOG, with an upper-case extension, and
        // tmp/b.tmp are system junk. The .thumbnails log is a thumbnail. d.apk counts as cache
        // because it sits under an app cache folder. Only Download/g.apk counts as apk. e.bin,
        // f.bin and h.txt appear in no group.
        write(new File(root, "a.LOG"), 10);
        write(new File(root, "tmp/b.tmp"), 10);
        write(new File(root, "DCIM/.thumbnails/c.log"), 10);
        write(new File(root, "Android/data/com.example/cache/img/d.apk"), 10);
        write(new File(root, "Android/data/com.example/files/e.bin"), 10);
        write(new File(root, "cache/f.bin"), 10);
        write(new File(root, "Download/g.apk"), 10);
        write(new File(root, "h.txt"), 10);
        Recorder all = new Recorder();
        // The fifth switch is off, and no memory group may be recorded at all.
        ltService.startScan(types(true, true, true, true, false), all);
        flush();
        assertEquals(java.util.Arrays.asList("a.LOG", "b.tmp"), all.groups.get("system"));
        assertEquals(java.util.Arrays.asList("c.log"), all.groups.get("thumbnails"));
        assertEquals(java.util.Arrays.asList("d.apk"), all.groups.get("cache"));
        assertEquals(java.util.Arrays.asList("g.apk"), all.groups.get("apk"));
        assertFalse(all.groups.containsKey("memory"));
        assertTrue(all.finished);

        Recorder some = new Recorder();
        // With the second and fourth switches off, thumbnails and apk are never reported, while
        // system still finds both of its files.
        ltService.startScan(types(true, false, true, false, false), some);
        flush();
        assertNull(some.groups.get("thumbnails"));
        assertNull(some.groups.get("apk"));
        assertEquals(2, some.groups.get("system").size());
    }

    @Test
    public void theScanReportsAfterEachTopFolderAndEachOfTwoScansGetsItsOwnResults() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "one/a.log"), 10);
        write(new File(root, "two/b.log"), 10);
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // Both scans start before either is flushed. The first must report once per top folder,
        // with counts 1 then 2. The second must still get both files of its own.
        ltService.startScan(types(true), first);
        ltService.startScan(types(true), second);
        flush();
        assertEquals(java.util.Arrays.asList(1, 2), first.running);
        assertEquals(java.util.Arrays.asList("a.log", "b.log"), second.groups.get("system"));
        assertTrue(first.finished && second.finished);
    }

    @Test
    public void cacheTimeAndBestState() {
        // With no stored scan time the cached result is stale, so the state cannot be best.
        assertTrue(ltService.isJunkOutOfCacheTime());
        assertFalse(JunkStateChecker.isBestState());
        long now = System.currentTimeMillis();
        // A scan time 1 s inside CACHE_TIME is fresh, and with no stored junk size the state is
        // best.
        Prefs.putLong("junk_scan_time", now - ltService.CACHE_TIME + 1000);
        assertFalse(ltService.isJunkOutOfCacheTime());
        assertTrue(JunkStateChecker.isBestState());
        // Any leftover junk size, even 1, rules out the best state.
        Prefs.putLong("LAST_JUNK_SIZE", 1);
        assertFalse(JunkStateChecker.isBestState());
        Prefs.putLong("LAST_JUNK_SIZE", 0);
        // A scan time 1 s past CACHE_TIME is stale again, and best state then fails even with zero
        // junk.
        Prefs.putLong("junk_scan_time", now - ltService.CACHE_TIME - 1000);
        assertTrue(ltService.isJunkOutOfCacheTime());
        assertFalse(JunkStateChecker.isBestState());
    }
}
