/*
 * Lists app labels from a static holder, Companion, that other code fills through setAppList. The
 * list is read once when the view is created, so apps set afterwards appear only in a newly
 * created view.
 */
package com.brivetix.app.modules.powerOptimize.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvono.fast.junkmaster.R;
import com.lorvono.fast.junkmaster.data.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery scan: lists the apps that the home screen loads for it into Companion, a row an app.
 */
public class BatteryScanFragment extends Fragment {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private List<AppInfo> appList = new ArrayList<>();

        public List<AppInfo> getAppList() {
            return appList;
        }

        public void setAppList(List<AppInfo> appList) {
            // Keeps the given list itself, not a copy, and Companion is shared by every instance
            // of the fragment.
            this.appList = appList;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs, container, false);
        List<String> labels = new ArrayList<>();
        for (AppInfo app : Companion.getAppList()) {
            labels.add(app.getLabel());
        }
        ListView list = view.findViewById(R.id.bs_list);
        // The empty view shows in place of the list when no apps were set.
        list.setEmptyView(view.findViewById(R.id.bs_empty));
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        return view;
    }
}
