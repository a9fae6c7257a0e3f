/*
 * Opens the boost screen with its label and raises the stored result_phone_boost_times by one on
 * each create, so a recreated activity, such as after rotation, counts again.
 */
package com.lorvono.fast.junkmaster.m.p;

import android.os.Bundle;

import com.brivetix.common.base.BaseActivity;
import com.lorvono.fast.junkmaster.R;

import app.notify.Prefs;

/**
 * The boost screen; it counts each time it opens.
 */
public class PBActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Prefs.putInt("result_phone_boost_times", Prefs.getInt("result_phone_boost_times", 0) + 1);
        setContentLabel(R.string.tool_boost);
    }
}
