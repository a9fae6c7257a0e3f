/*
 * Hosts BatteryScanFragment as the whole content of the screen.
 */
package com.lorvono.fast.junkmaster.m.p.a;

import android.os.Bundle;

import com.brivetix.app.modules.powerOptimize.fragment.BatteryScanFragment;
import com.brivetix.common.base.BaseActivity;

/**
 * The battery screen: it shows BatteryScanFragment.
 */
public class BSActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BatteryScanFragment()).commit();
        }
    }
}
