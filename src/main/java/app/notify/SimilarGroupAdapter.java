/*
 * Feeds a list of SimilarGroup values to a list view as one horizontally scrolling row of photo
 * views per group, and reports a tap on a photo to the registered GroupItemListener. setGroups
 * replaces the whole list and updateGroup appends a single group; both refresh the rows through
 * notifyDataSetChanged.
 */
package app.notify;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import lib.SimilarGroup;

/**
 * A row a group of look-alike photos, scrolling sideways, a checkable thumbnail a photo.
 */
public class SimilarGroupAdapter extends BaseAdapter {
    private final Context context;
    private List<SimilarGroup> groups = new ArrayList<>();
    private GroupItemListener listener;

    public interface GroupItemListener {
        void onItemToggled(PhotoItem photoItem);
    }

    public SimilarGroupAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<SimilarGroup> groups) {
        // Copies the list, so later changes to the caller's list don't alter the rows until the
        // next call.
        this.groups = new ArrayList<>(groups);
        notifyDataSetChanged();
    }

    /**
     * Adds the group when the list lacks it, then refreshes.
     */
    public void updateGroup(SimilarGroup group) {
        // The check goes by SimilarGroup's equals, so a group already present is not added again
        // but still triggers a refresh.
        if (!groups.contains(group)) {
            groups.add(group);
        }
        notifyDataSetChanged();
    }

    public void setGroupItemListener(GroupItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row and scroll view are built on each call; convertView is not reused.
        LinearLayout row = new LinearLayout(context);
        for (final PhotoItem photo : groups.get(position).getItems()) {
            row.addView(DuplicateGridAdapter.thumbView(context, photo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the row was built still
                    // gets the tap.
                    if (listener != null) {
                        listener.onItemToggled(photo);
                    }
                }
            }));
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        return scroll;
    }
}
