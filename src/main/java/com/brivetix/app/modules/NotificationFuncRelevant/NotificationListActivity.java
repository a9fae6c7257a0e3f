/*
 * Shows the items held by app.notify's InstanceHolder grouped by package, one row per app with its
 * label and item count, and rebuilds the rows on every resume. Clean passes the listed packages to
 * ignorePackages, reports how many items were listed, and rebuilds the rows. The button is enabled
 * only while at least one row exists.
 */
package com.brivetix.app.modules.NotificationFuncRelevant;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivetix.common.base.BaseActivity;
import com.lorvono.fast.junkmaster.R;
import com.lorvono.fast.junkmaster.data.model.AppInfo;
import com.lorvono.fast.junkmaster.data.model.JunkItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.notify.AppCleanNotifier;
import app.notify.AppRepository;
import app.notify.InstanceHolder;

/**
 * The list of junk notifications: a row an app with how many of its notifications were taken;
 * Clean empties the store.
 */
public class NotificationListActivity extends BaseActivity {
    /**
     * Maps each package to its item count, in the order each package first appears among the
     * items; its keys are what Clean passes on.
     */
    private final Map<String, Integer> counts = new LinkedHashMap<>();
    private ArrayAdapter<String> adapter;
    private Button cleanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nl);
        ListView list = findViewById(R.id.nl_list);
        list.setEmptyView(findViewById(R.id.nl_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        cleanButton = findViewById(R.id.nl_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counted before ignorePackages, so the message reports the items present at the
                // moment of the click.
                int cleaned = InstanceHolder.getInstance().getItems().size();
                InstanceHolder.getInstance().ignorePackages(NotificationListActivity.this, new ArrayList<>(counts.keySet()));
                ((TextView) findViewById(R.id.nl_status)).setText(getString(R.string.nl_cleaned, cleaned));
                showItems();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showItems();
    }

    private void showItems() {
        // Rebuilt from scratch each time: items a, b, a give a row for a with 2 and a row for b
        // with 1.
        counts.clear();
        for (JunkItem item : InstanceHolder.getInstance().getItems()) {
            Integer count = counts.get(item.getPackageName());
            counts.put(item.getPackageName(), count == null ? 1 : count + 1);
        }
        adapter.clear();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            adapter.add(getString(R.string.nl_row, label(entry.getKey()), entry.getValue()));
        }
        cleanButton.setEnabled(!counts.isEmpty());
    }

    /**
     * The app's label from the app repository, else from the package manager, else its package.
     */
    private String label(String packageName) {
        List<AppInfo> stored = AppRepository.getInstance().getDao().findByPackage(packageName);
        // The first stored record wins. Only when none is stored is the app looked up through
        // AppCleanNotifier, and a null result or an empty label falls back to the package name.
        AppInfo info = stored.isEmpty() ? AppCleanNotifier.InstanceHolder.getInstance().loadAppInfo(this, packageName)
                : stored.get(0);
        return info != null && !TextUtils.isEmpty(info.getLabel()) ? info.getLabel() : packageName;
    }
}
