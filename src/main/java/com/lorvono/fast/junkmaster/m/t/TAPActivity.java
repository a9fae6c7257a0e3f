/*
 * Shows the launcher's countdown and, once it completes, opens MainActivity with the userEnter
 * extra and closes itself. On the first run ever it also records that moment in firstShowTime.
 */
package com.lorvono.fast.junkmaster.m.t;

import android.content.Intent;
import android.os.Bundle;

import com.brivetix.app.view.CountDownView;
import com.brivetix.common.base.BaseActivity;
import com.lorvono.fast.junkmaster.R;
import com.lorvono.fast.junkmaster.m.m.MainActivity;

import app.notify.Prefs;

/**
 * The launcher: a countdown, then the home screen.
 */
public class TAPActivity extends BaseActivity {
    /**
     * When the app was first shown, set on the first run ever; 0 on later runs.
     */
    public static long firstShowTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tap);
        // The flag defaults to true, so only the first run sees it and flips it to false.
        if (Prefs.getBoolean("first_run", true)) {
            Prefs.putBoolean("first_run", false);
            firstShowTime = System.currentTimeMillis();
        }
        CountDownView countDownView = findViewById(R.id.count_down);
        countDownView.setOnCompleteListener(new CountDownView.OnCompleteListener() {
            @Override
            public void onComplete() {
                // The activity is started on the UI thread, whatever thread the countdown
                // completes on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(TAPActivity.this, MainActivity.class).putExtra("userEnter", true));
                        // Finishing drops the launcher from the back stack, so back from home does
                        // not return to the countdown.
                        finish();
                    }
                });
            }
        });
    }
}
