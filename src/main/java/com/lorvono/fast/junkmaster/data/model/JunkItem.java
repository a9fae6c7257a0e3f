package com.lorvono.fast.junkmaster.data.model;

/**
 * A junk notification: the app that posted it, and an icon of this app's resources (0 for none).
 */
public class JunkItem {
    private final String packageName;
    private final int iconRes;

    public JunkItem(String packageName, int iconRes) {
        this.packageName = packageName;
        this.iconRes = iconRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getIconRes() {
        return iconRes;
    }
}
