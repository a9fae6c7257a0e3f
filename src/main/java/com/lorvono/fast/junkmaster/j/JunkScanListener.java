package com.lorvono.fast.junkmaster.j;

import com.lorvono.fast.junkmaster.j.da.JunkItem;

import java.util.List;

/**
 * Gets a junk scan's results on the main thread: each group's items with its progress (100 when
 * the group is done), then onScanFinished.
 */
public abstract class JunkScanListener {

    protected abstract void onMessage(String message);

    protected abstract void onSystemJunkScanned(int progress, List<JunkItem> items);

    protected abstract void onThumbnailScanned(int progress, List<JunkItem> items);

    protected abstract void onCacheScanned(int progress, List<JunkItem> items);

    protected abstract void onApkScanned(int progress, List<JunkItem> items);

    protected abstract void onMemoryScanned(int progress, List<JunkItem> items);

    protected abstract void onScanFinished();

    protected long sumSize(List<JunkItem> items) {
        long size = 0;
        if (items != null) {
            for (JunkItem item : items) {
                size += item.getSize();
            }
        }
        return size;
    }
}
