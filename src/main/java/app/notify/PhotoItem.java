package app.notify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A photo file; a preselected photo is the one of its group to keep.
 */
public class PhotoItem {
    private final String path;
    private final long size;
    private boolean checked;
    private boolean preselected;

    public PhotoItem(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPreselected() {
        return preselected;
    }

    public void setPreselected(boolean preselected) {
        this.preselected = preselected;
    }

    /**
     * The photo scaled down to about minSide pixels on its shorter side; null when it can't be read.
     */
    public Bitmap decode(int minSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / minSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
