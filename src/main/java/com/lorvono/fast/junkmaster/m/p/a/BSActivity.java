package com.lorvono.fast.junkmaster.m.p.a;

import android.os.Bundle;

import com.brivetix.common.base.BaseActivity;
import com.lorvono.fast.junkmaster.R;

/**
 * The battery screen.
 */
public class BSActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLabel(R.string.tool_battery);
    }
}
