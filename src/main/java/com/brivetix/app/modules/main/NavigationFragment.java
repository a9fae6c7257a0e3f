/*
 * Builds the drawer's content in code: a single full-width FeedBackItemView whose tap closes the
 * drawer, when the host activity allows it, and then opens SPActivity.
 */
package com.brivetix.app.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivetix.app.view.FeedBackItemView;
import com.lorvono.fast.junkmaster.R;
import com.lorvono.fast.junkmaster.m.p.s.SPActivity;

import app.notify.DisplayUtils;

/**
 * The home screen's drawer; its entry opens the similar photos.
 */
public class NavigationFragment extends Fragment {

    public interface DrawerCallback {
        void closeDrawer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        int padding = DisplayUtils.dpToPx(getContext(), 16);
        // The top gets three times the padding of the other sides, which pushes the entry down
        // from the drawer's top edge.
        layout.setPadding(padding, padding * 3, padding, padding);
        FeedBackItemView similarPhotos = new FeedBackItemView(getContext());
        similarPhotos.setTitle(R.string.js);
        similarPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is skipped when the host doesn't implement DrawerCallback; SPActivity
                // starts either way.
                if (getActivity() instanceof DrawerCallback) {
                    ((DrawerCallback) getActivity()).closeDrawer();
                }
                startActivity(new Intent(getActivity(), SPActivity.class));
            }
        });
        layout.addView(similarPhotos, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
