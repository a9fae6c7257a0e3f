/*
 * Opens the system notification-listener settings on tap and checks access on every resume, so
 * coming back from settings with access granted moves straight on to the list.
 */
package com.brivetix.app.modules.NotificationFuncRelevant;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.brivetix.common.base.BaseActivity;
import com.lorvono.fast.junkmaster.R;

import app.notify.InstanceHolder;

/**
 * Asks for notification access before junk notifications are cleaned; once it is given, opens the
 * list as the junk notification does.
 */
public class NotificationWelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nw);
        findViewById(R.id.nw_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish takes this screen off the back stack, so Back from the list doesn't return here;
        // the two extras travel with the intent.
        if (InstanceHolder.getInstance().hasPermission(this)) {
            startActivity(new Intent(this, NotificationListActivity.class).putExtra("NotificationMng", "clean")
                    .putExtra("source", "notification"));
            finish();
        }
    }
}
