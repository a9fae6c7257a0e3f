package com.brivetix.app;

import android.app.Application;

import app.notify.AppCleanNotifier;

public class MyApp extends Application {
    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        // The full sync of the stored apps with the installed ones.
        AppCleanNotifier.InstanceHolder.getInstance().loadAppsAsync(this);
    }
}
