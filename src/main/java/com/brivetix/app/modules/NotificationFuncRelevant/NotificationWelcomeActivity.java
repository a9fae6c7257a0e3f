package com.brivetix.app.modules.NotificationFuncRelevant;

import android.os.Bundle;

import com.brivetix.common.base.BaseActivity;
import com.lorvono.fast.junkmaster.R;

/**
 * Asks for notification access before junk notifications are cleaned.
 */
public class NotificationWelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLabel(R.string.cf);
    }
}
