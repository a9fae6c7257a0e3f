/*
 * Runs a junk scan for this screen and keeps one JunkGroup per asked type, refreshing the rows and
 * total each time CleanerScanListener hands a group its items on the main thread. The group at
 * index i belongs to JunkType ordinal i, which holds because only the last type, memory, can be
 * left out. When the scan finishes, the clean button is enabled for a non-zero total and code 103
 * with that total is posted. clean deletes the items on a background thread, keeps those that fail
 * and posts code 102 with the bytes left.
 */
package com.lorvono.fast.junkmaster.m.s;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivetix.common.base.BaseActivity;
import com.lorvono.fast.junkmaster.R;
import com.lorvono.fast.junkmaster.e.AppEvents;
import com.lorvono.fast.junkmaster.j.JunkScanListener;
import com.lorvono.fast.junkmaster.j.ltService;
import com.lorvono.fast.junkmaster.j.da.JunkItem;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.notify.SizeFormatter;
import app.notify.ThreadUtil;

/**
 * The junk cleaner screen: scans the junk into its groups, shows them as they come, cleans them
 * and tells the home screen the size found (103) and left (102).
 */
public class JCActivity extends BaseActivity {
    /**
     * Ordered like the JunkType ordinals; update relies on the same order.
     */
    private static final int[] GROUP_NAMES = {R.string.cc, R.string.b7, R.string.cb, R.string.kp, R.string.i9};
    private final List<JunkGroup> groups = new ArrayList<>();
    private LinearLayout groupList;
    private TextView totalText;
    private Button cleanButton;

    /**
     * items is replaced whole on each report, and size holds the bytes of the items last set;
     * finished turns true once a report with progress 100 arrives.
     */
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
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jc);
        groupList = findViewById(R.id.jc_groups);
        totalText = findViewById(R.id.jc_total);
        cleanButton = findViewById(R.id.jc_clean);
        cleanButton.setEnabled(false);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });
        // One group a type, in the order of the JunkType ordinals; memory only where it can be cleaned.
        SparseBooleanArray types = new SparseBooleanArray();
        for (int i = 0; i < GROUP_NAMES.length; i++) {
            // Below API 26 all five are asked; from API 26 only the first four, so groups has four
            // entries and index 4 is never reported.
            boolean asked = i < GROUP_NAMES.length - 1 || isMemoryCleanSupported();
            types.put(i, asked);
            if (asked) {
                groups.add(new JunkGroup(getString(GROUP_NAMES[i])));
            }
        }
        showGroups();
        // Started on every create, including a recreated screen.
        ltService.startScan(types, new CleanerScanListener());
    }

    /**
     * Shows each group's name and size and the total; returns the total.
     */
    private long showGroups() {
        // Rebuilds every row from scratch, so repeated calls never duplicate rows.
        groupList.removeAllViews();
        long total = 0;
        for (JunkGroup group : groups) {
            TextView row = new TextView(this);
            row.setText(getString(R.string.jc_group, group.name, SizeFormatter.format(group.size)));
            groupList.addView(row);
            total += group.size;
        }
        totalText.setText(SizeFormatter.format(total));
        return total;
    }

    /**
     * Deletes the file of every found item (ends a memory item's background processes) in the
     * background, then shows the size freed and posts the size left.
     */
    private void clean() {
        cleanButton.setEnabled(false);
        // The total before deleting, kept to work out the bytes freed.
        final long found = showGroups();
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (JunkGroup group : groups) {
                    List<JunkItem> left = new ArrayList<>();
                    long size = 0;
                    for (JunkItem item : group.items) {
                        // An item that fails to go stays listed with its size, so the figures show
                        // what remains.
                        if (!remove(item)) {
                            left.add(item);
                            size += item.getSize();
                        }
                    }
                    group.items = left;
                    group.size = size;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long left = showGroups();
                        // Example: 15 KB found and every file deleted leaves 0, so 15 KB is shown
                        // as freed.
                        totalText.setText(getString(R.string.ju, SizeFormatter.format(found - left)));
                        EventBus.getDefault().post(new AppEvents.CodeEvent<>(102, left));
                    }
                });
            }
        });
    }

    /**
     * A file item counts as removed only when delete succeeds, which fails for a missing or
     * undeletable file; a memory item always counts as removed after the kill request.
     */
    private boolean remove(JunkItem item) {
        if (item.getPath() != null) {
            return new File(item.getPath()).delete();
        }
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses(item.getPackageName());
        return true;
    }

    private class CleanerScanListener extends JunkScanListener {
        @Override
        protected void onMessage(String message) {
        }

        @Override
        protected void onSystemJunkScanned(int progress, List<JunkItem> items) {
            update(0, progress, items);
        }

        @Override
        protected void onThumbnailScanned(int progress, List<JunkItem> items) {
            update(1, progress, items);
        }

        @Override
        protected void onCacheScanned(int progress, List<JunkItem> items) {
            update(2, progress, items);
        }

        @Override
        protected void onApkScanned(int progress, List<JunkItem> items) {
            update(3, progress, items);
        }

        @Override
        protected void onMemoryScanned(int progress, List<JunkItem> items) {
            update(4, progress, items);
        }

        @Override
        protected void onScanFinished() {
            long total = showGroups();
            // A scan that found nothing keeps the button disabled.
            cleanButton.setEnabled(total > 0);
            EventBus.getDefault().post(new AppEvents.CodeEvent<>(103, total));
        }

        private void update(int index, int progress, List<JunkItem> items) {
            JunkGroup group = groups.get(index);
            group.items = items;
            group.size = sumSize(items);
            // Progress under 100 brings a partial list; only the full list finishes the group.
            group.finished = progress >= 100;
            showGroups();
        }
    }
}
