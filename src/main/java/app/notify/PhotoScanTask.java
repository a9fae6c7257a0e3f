/*
 * One background pass collects image files, hashes each decodable one, then compares every pair of
 * hashes. Results reach the main thread through handler posts in order: each scanned photo, each
 * group of two or more, then the finish. A listener added late can catch up through getGroups and
 * isScanFinished, which are only changed on the main thread.
 */
package app.notify;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.SimilarGroup;

/**
 * Scans the photos on external storage in the background, records each in PhotoScanner and
 * groups the ones that look alike: a difference hash of each photo's pixels, and hashes that
 * differ in few bits. The listeners are called on the main thread.
 */
public class PhotoScanTask {
    /**
     * Hashes that differ in at most 10 of their 64 bits count as alike.
     */
    private static final int MAX_DISTANCE = 10;
    private final PhotoScanner records;
    /**
     * Posts every listener call and every change to groups and scanFinished to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SimilarGroup> groups = new ArrayList<>();
    /**
     * Copy-on-write, so listeners can be added or removed while a posted loop is calling them.
     */
    private final List<ScanListener> listeners = new CopyOnWriteArrayList<>();
    private boolean scanFinished = false;

    public interface ScanListener {
        void onPhotoScanned(PhotoItem photo);

        void onGroupUpdated(SimilarGroup group);

        void onScanFinished();
    }

    PhotoScanTask(PhotoScanner records) {
        this.records = records;
    }

    void start() {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
    }

    private void scan() {
        List<PhotoItem> photos = new ArrayList<>();
        // Walks the whole external storage tree before any hashing starts.
        findPhotos(Environment.getExternalStorageDirectory(), photos);
        List<PhotoItem> hashed = new ArrayList<>();
        List<Long> hashes = new ArrayList<>();
        for (final PhotoItem photo : photos) {
            // A small decode is enough, since the hash only needs a 9 x 8 version of the image.
            Bitmap bitmap = photo.decode(32);
            // Files that cannot be decoded are skipped entirely: they are not hashed, recorded or
            // reported.
            if (bitmap == null) {
                continue;
            }
            // hashed and hashes are filled together, so index i in one matches index i in the
            // other.
            hashed.add(photo);
            hashes.add(hash(bitmap));
            records.record(photo);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ScanListener listener : listeners) {
                        listener.onPhotoScanned(photo);
                    }
                }
            });
        }
        long total = 0;
        // Marks photos already placed in a group, so each photo is in at most one group.
        boolean[] grouped = new boolean[hashed.size()];
        for (int i = 0; i < hashed.size(); i++) {
            if (grouped[i]) {
                continue;
            }
            final SimilarGroup group = new SimilarGroup();
            PhotoItem largest = hashed.get(i);
            group.getItems().add(largest);
            for (int j = i + 1; j < hashed.size(); j++) {
                // Each photo is compared with the group's first photo i only, not with the other
                // members. For example, if A and B differ in 8 bits, and C differs from B in 4
                // bits but from A in 12, C stays out of A's group.
                if (!grouped[j] && Long.bitCount(hashes.get(i) ^ hashes.get(j)) <= MAX_DISTANCE) {
                    grouped[j] = true;
                    group.getItems().add(hashed.get(j));
                    // Strictly larger, so among equal file sizes the earliest photo stays marked.
                    if (hashed.get(j).getSize() > largest.getSize()) {
                        largest = hashed.get(j);
                    }
                }
            }
            // A photo with no match forms no group and causes no post.
            if (group.getItems().size() > 1) {
                // Only the largest file of the group is marked preselected.
                largest.setPreselected(true);
                // Adds the group's own getSize to the running total that is later stored.
                total += group.getSize();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        groups.add(group);
                        for (ScanListener listener : listeners) {
                            listener.onGroupUpdated(group);
                        }
                    }
                });
            }
        }
        // A final copy of the total for use inside the posted Runnable.
        final long size = total;
        // Posted last on the same looper, so every onPhotoScanned and onGroupUpdated call runs
        // before onScanFinished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The sum for all groups, stored under duplicate_photo_size when the scan ends.
                Prefs.putLong("duplicate_photo_size", size);
                scanFinished = true;
                for (ScanListener listener : listeners) {
                    listener.onScanFinished();
                }
            }
        });
    }

    /**
     * 64 bits, one a pair of neighbouring pixels of the photo scaled to 9 x 8: set where the left
     * one is brighter.
     */
    private static long hash(Bitmap bitmap) {
        // Nine columns give eight side-by-side comparisons per row; eight rows give 64 bits.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 9, 8, true);
        long hash = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Each bit is shifted in on the right, so the first pair of the top row ends in
                // the highest bit. For example, luminances of 500 then 300 add a 1, and 300 then
                // 500 add a 0.
                hash = hash << 1 | (luminance(small.getPixel(x, y)) > luminance(small.getPixel(x + 1, y)) ? 1 : 0);
            }
        }
        return hash;
    }

    private static int luminance(int color) {
        // The weights add up to 1000, so values run from 0 for black to 255000 for white without
        // fractions.
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114;
    }

    private static void findPhotos(File dir, List<PhotoItem> photos) {
        File[] files = dir.listFiles();
        // listFiles returns null for a folder that cannot be read, which is then passed over.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased with a fixed locale, so names such as IMG.JPG also match.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                findPhotos(file, photos);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                // The size is the file length in bytes at the time of the walk.
                photos.add(new PhotoItem(file.getPath(), file.length()));
            }
        }
    }

    public List<SimilarGroup> getGroups() {
        // The live list, which grows through the posted group updates and shrinks in reloadGroups.
        return groups;
    }

    public boolean isScanFinished() {
        return scanFinished;
    }

    /**
     * The number of photos in groups.
     */
    public int getPhotoCount() {
        // Counts every photo in each group, including the preselected one.
        int count = 0;
        for (SimilarGroup group : groups) {
            count += group.getItems().size();
        }
        return count;
    }

    /**
     * Drops the photos whose files are gone, and the groups left with one photo.
     */
    public List<SimilarGroup> reloadGroups() {
        // Removes in place from the same list that getGroups returns, and returns that list.
        Iterator<SimilarGroup> iterator = groups.iterator();
        while (iterator.hasNext()) {
            SimilarGroup group = iterator.next();
            Iterator<PhotoItem> photos = group.getItems().iterator();
            while (photos.hasNext()) {
                if (!new File(photos.next().getPath()).exists()) {
                    photos.remove();
                }
            }
            // A group left with one photo or none is removed, whichever photo remains.
            if (group.getItems().size() < 2) {
                iterator.remove();
            }
        }
        return groups;
    }

    public void addScanListener(ScanListener listener) {
        // Calls that were posted before a listener was added are not repeated for it.
        listeners.add(listener);
    }

    public void removeScanListener(ScanListener listener) {
        listeners.remove(listener);
    }
}
