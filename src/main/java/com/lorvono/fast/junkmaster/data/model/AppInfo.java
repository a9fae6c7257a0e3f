/*
 * Plain mutable record of an app: label, package name, version, install time, size and a state
 * string, with a getter and a setter per field and no checks.
 */
package com.lorvono.fast.junkmaster.data.model;

/**
 * An installed app as the repository keeps it; state is "on" when its notifications are cleaned.
 */
public class AppInfo {
    private String label;
    private String packageName;
    private String version;
    private long installTime;
    private long size;
    /**
     * Stored as given; the setter accepts any string, including null.
     */
    private String state;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Prints the package and the state joined by a colon, so package p with state on gives
        // p:on, and an unset field prints as null.
        return packageName + ":" + state;
    }
}
