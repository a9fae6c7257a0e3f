package com.lorvono.fast.junkmaster.j.da;

/**
 * The junk groups, in the order of MainActivity's groups.
 */
public enum JunkType {
    SYSTEMJUNK, THUMBNAIL, CACHE, APK, MEMORYJUNK
}
