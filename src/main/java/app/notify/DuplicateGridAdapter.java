/*
 * Feeds a grid of photos in which each cell is a check box carrying the photo's thumbnail.
 * Checking a box writes the state into its PhotoItem, then tells the optional PhotoSelectListener
 * which photo was tapped. The static thumbView does the cell building and is also usable without
 * the adapter.
 */
package app.notify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

/**
 * A checkable thumbnail a photo.
 */
public class DuplicateGridAdapter extends BaseAdapter {
    /**
     * Used both as the decode target for the shorter side and as the final square edge in pixels.
     */
    private static final int THUMB_SIZE = 96;
    private final Context context;
    private List<PhotoItem> items;
    private PhotoSelectListener listener;

    public interface PhotoSelectListener {
        void onItemSelected(PhotoItem photoItem);
    }

    public DuplicateGridAdapter(Context context, List<PhotoItem> items) {
        this.context = context;
        // The list is kept by reference; setItems swaps it and asks the grid to redraw.
        this.items = items;
    }

    public void setItems(List<PhotoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setPhotoSelectListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the photo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every call builds a new check box and decodes the photo
        // again.
        final PhotoItem photo = items.get(position);
        return thumbView(context, photo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(photo);
                }
            }
        });
    }

    /**
     * A check box showing the photo's thumbnail; a tap toggles the photo, then calls onToggled.
     */
    static CheckBox thumbView(Context context, final PhotoItem photo, final View.OnClickListener onToggled) {
        final CheckBox box = new CheckBox(context);
        // Decoding at 96 keeps memory low. For example, a 4000 x 3000 photo gets a sample size of
        // 3000 / 96 = 31 before scaling.
        Bitmap bitmap = photo.decode(THUMB_SIZE);
        if (bitmap != null) {
            // Scaled to a 96 x 96 square whatever the photo's shape, so a 4:3 photo is squeezed.
            // If decode returns null, the box shows no image.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            box.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), thumb), null, null);
        }
        // Starts from the photo's own state, so a rebuilt cell shows the same check.
        box.setChecked(photo.isChecked());
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before calling its click listener, so isChecked here
                // is the new state.
                photo.setChecked(box.isChecked());
                // onToggled receives the check box as its view.
                onToggled.onClick(v);
            }
        });
        return box;
    }
}
