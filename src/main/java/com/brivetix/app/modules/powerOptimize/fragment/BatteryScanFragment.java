package com.brivetix.app.modules.powerOptimize.fragment;

import android.support.v4.app.Fragment;

import com.lorvono.fast.junkmaster.data.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery scan; Companion keeps the app list that the home screen loads for it.
 */
public class BatteryScanFragment extends Fragment {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private List<AppInfo> appList = new ArrayList<>();

        public List<AppInfo> getAppList() {
            return appList;
        }

        public void setAppList(List<AppInfo> appList) {
            this.appList = appList;
        }
    }
}
