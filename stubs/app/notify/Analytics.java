/*
 * Every public method feeds one private helper that writes a single info line made of a fixed
 * method label, the event and the bracketed values.
 */
package app.notify;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the analytics service: each event and its values go to the log, tag "Analytics".
 */
public class Analytics {

    private static void log(String method, String event, String... values) {
        Log.i("Analytics", method + " " + event + " " + Arrays.toString(values));
    }

    public static void logEvent(String event, String... values) {
        log("event", event, values);
    }

    public static void logHomeView(String event) {
        log("homeView", event);
    }

    public static void logFloatBall(String event, String value) {
        log("floatBall", event, value);
    }

    public static void logActive(String event, String value1, String value2, String value3) {
        log("active", event, value1, value2, value3);
    }

    public static void logToolClick(String event) {
        log("toolClick", event);
    }

    public static void logNoticeDialog(String event) {
        log("noticeDialog", event);
    }

    public static void logNoticePermission(String event, String value) {
        log("noticePermission", event, value);
    }

    public static void logStayTime(String event, String seconds) {
        log("stayTime", event, seconds);
    }

    public static void logGuide(String event) {
        log("guide", event);
    }

    public static void logReward(String event) {
        log("reward", event);
    }

    public static void logCleanCard(String event, String value) {
        log("cleanCard", event, value);
    }

    public static void logSideMenu(String event, String value) {
        log("sideMenu", event, value);
    }

    public static void logNotification(String event) {
        log("notification", event);
    }

    public static void logInfo(String event, String value) {
        log("info", event, value);
    }
}
