/*
 * Base activity that passes permission-request results to PermissionGuard and activity results to
 * PermissionManager, each after the framework's own handling, and offers a liveness check and a
 * one-label screen.
 */
package com.brivetix.common.base;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lorvono.fast.junkmaster.ma.PermissionGuard;

import app.notify.PermissionManager;

public class BaseActivity extends AppCompatActivity {

    public boolean isAlive() {
        // False from the moment finish is called or the activity is destroyed.
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Shows a screen that is just a label.
     */
    protected void setContentLabel(int textRes) {
        TextView label = new TextView(this);
        label.setText(textRes);
        setContentView(label);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGuard.PermissionGuardHolder.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is passed on; the result code and data stay here.
        PermissionManager.getInstance().onActivityResult(requestCode);
    }
}
