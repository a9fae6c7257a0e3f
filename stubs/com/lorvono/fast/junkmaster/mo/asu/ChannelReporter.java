package com.lorvono.fast.junkmaster.mo.asu;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the install-channel attribution service: each report goes to the log, tag
 * "ChannelReporter".
 */
public class ChannelReporter {
    private static final ChannelReporter instance = new ChannelReporter();

    public static ChannelReporter getInstance() {
        return instance;
    }

    public void report(Context context, String source, String country) {
        Log.i("ChannelReporter", "report source=" + source + " country=" + country);
    }

    public void release() {
        Log.i("ChannelReporter", "release");
    }
}
