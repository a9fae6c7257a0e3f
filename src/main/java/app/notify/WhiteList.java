/*
 * Holds the package names of the string-array white_list, read from resources once on the first
 * getInstance call, and answers exact-match lookups against them.
 */
package app.notify;

import java.util.Arrays;
import java.util.List;

/**
 * Packages whose notifications are never cleaned, from the string-array white_list.
 */
public class WhiteList {
    private static WhiteList instance;
    private final List<String> packages;

    private WhiteList() {
        packages = Arrays.asList(AppContextHolder.getContext().getResources().getStringArray(R.array.white_list));
    }

    public static synchronized WhiteList getInstance() {
        if (instance == null) {
            instance = new WhiteList();
        }
        return instance;
    }

    public boolean contains(String packageName) {
        return packages.contains(packageName);
    }
}
