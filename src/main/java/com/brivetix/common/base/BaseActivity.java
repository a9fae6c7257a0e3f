package com.brivetix.common.base;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.lorvono.fast.junkmaster.ma.PermissionGuard;

import app.notify.PermissionManager;

public class BaseActivity extends AppCompatActivity {

    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGuard.PermissionGuardHolder.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionManager.getInstance().onActivityResult(requestCode);
    }
}
