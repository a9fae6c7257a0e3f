package com.lorvono.fast.junkmaster.m.s;

import android.os.Build;
import android.os.Bundle;

import com.brivetix.common.base.BaseActivity;
import com.lorvono.fast.junkmaster.R;
import com.lorvono.fast.junkmaster.j.da.JunkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The junk cleaner screen.
 */
public class JCActivity extends BaseActivity {

    public static class JunkGroup {
        public final String name;
        public List<JunkItem> items = new ArrayList<>();
        public long size;
        public boolean finished;

        public JunkGroup(String name) {
            this.name = name;
        }
    }

    /**
     * Killing background apps works below API 26 only.
     */
    public static boolean isMemoryCleanSupported() {
        return Build.VERSION.SDK_INT < 26;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLabel(R.string.tool_clean);
    }
}
