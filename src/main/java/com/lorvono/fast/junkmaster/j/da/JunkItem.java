/*
 * Immutable holder of a path, a size and a package name, all fixed in the constructor;
 * JunkScanListener.sumSize adds up these sizes.
 */
package com.lorvono.fast.junkmaster.j.da;

/**
 * A junk file, or for memory junk a running app.
 */
public class JunkItem {
    private final String path;
    private final long size;
    private final String packageName;

    public JunkItem(String path, long size, String packageName) {
        this.path = path;
        this.size = size;
        this.packageName = packageName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getPackageName() {
        return packageName;
    }
}
