package com.brivetix.app.modules.NotificationFuncRelevant;

import android.os.Bundle;

import com.brivetix.common.base.BaseActivity;
import com.lorvono.fast.junkmaster.R;

/**
 * The list of junk notifications.
 */
public class NotificationListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLabel(R.string.pf);
    }
}
