/*
 * Reacts to package broadcasts: an added package's info is cached through AppCleanNotifier, while
 * a removed one is deleted from the app repository and passed on to ignorePackages.
 */
package com.lorvono.fast.junkmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import app.notify.AppCleanNotifier;
import app.notify.AppRepository;
import app.notify.InstanceHolder;

/**
 * Keeps the stored apps in step with installs and removals.
 */
public class PIReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a package: URI; without one there is no package to act on.
        if (intent.getData() == null) {
            return;
        }
        // For package:com.example the scheme-specific part is com.example.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            AppCleanNotifier.InstanceHolder.getInstance().cacheAppInfo(context, packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            AppRepository.getInstance().getDao().delete(packageName);
            InstanceHolder.getInstance().ignorePackages(context, Collections.singletonList(packageName));
        }
    }
}
