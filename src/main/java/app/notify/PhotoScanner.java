/*
 * Keeps one registry of photo records keyed by path for each application context, pairs each
 * record with an MD5 digest of the file's bytes, and finds repeats among them. record hashes the
 * file first and stores nothing when the file can't be read. getItems then walks the digests in
 * recording order and returns each photo whose digest was already seen. deleteFile and
 * deleteRecords drop paths from both maps so the two stay keyed alike, and every public method is
 * synchronized on the instance.
 */
package app.notify;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The records of the scanned photos, each with a digest of its content, in scan order.
 */
public class PhotoScanner {
    private static PhotoScanner instance;
    private final Context app;
    private final Map<String, PhotoItem> photos = new LinkedHashMap<>();
    private final Map<String, String> digests = new LinkedHashMap<>();

    private PhotoScanner(Context app) {
        this.app = app;
    }

    public static synchronized PhotoScanner getInstance(Context context) {
        // A call with a different application context replaces the registry, and all records held
        // so far are dropped.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new PhotoScanner(context.getApplicationContext());
        }
        return instance;
    }

    synchronized void record(PhotoItem photo) {
        String digest = digest(photo.getPath());
        if (digest != null) {
            // A new PhotoItem is stored, not the caller's object; recording a path again keeps the
            // path's first place in the order.
            photos.put(photo.getPath(), new PhotoItem(photo.getPath(), photo.getSize()));
            digests.put(photo.getPath(), digest);
        }
    }

    /**
     * The repeat photos: each photo whose content equals that of an earlier one.
     */
    public synchronized List<PhotoItem> getItems() {
        List<PhotoItem> repeats = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map.Entry<String, String> entry : digests.entrySet()) {
            // Set.add returns false for a digest already met, so with A, B and C recorded and A
            // and C equal, only C is returned.
            if (!seen.add(entry.getValue())) {
                repeats.add(photos.get(entry.getKey()));
            }
        }
        return repeats;
    }

    public synchronized void deleteFile(String path) {
        new File(path).delete();
        photos.remove(path);
        digests.remove(path);
    }

    public synchronized void deleteRecords(List<PhotoItem> list) {
        for (PhotoItem photo : list) {
            photos.remove(photo.getPath());
            digests.remove(photo.getPath());
        }
    }

    private static String digest(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            return new BigInteger(1, md.digest()).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
