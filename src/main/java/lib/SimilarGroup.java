/*
 * Holds a mutable list of similar PhotoItems; getItems hands out that same list for callers to
 * fill, and getSize sums the item sizes, giving 0 for an empty group.
 */
package lib;

import java.util.ArrayList;
import java.util.List;

import app.notify.PhotoItem;

/**
 * Photos that look alike.
 */
public class SimilarGroup {
    private final List<PhotoItem> items = new ArrayList<>();

    public List<PhotoItem> getItems() {
        return items;
    }

    public long getSize() {
        long size = 0;
        for (PhotoItem item : items) {
            size += item.getSize();
        }
        return size;
    }
}
