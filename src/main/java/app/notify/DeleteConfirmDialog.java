/*
 * Shows the number of given photos and their total size, then either cancels or deletes their
 * files when one of two buttons is tapped. Deletion runs in the click handler itself. The listener
 * is told only the bytes of the files that were really removed.
 */
package app.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Asks before the given photos are deleted: their count and size, Cancel and Delete.
 */
public class DeleteConfirmDialog extends Dialog {
    /**
     * Optional; while null, taps still dismiss the dialog and still delete the files.
     */
    private DeleteListener listener;

    public interface DeleteListener {
        void onDeleted(long deletedSize, boolean fromResult);

        void onCancel();
    }

    public DeleteConfirmDialog(Context context, int theme, final List<PhotoItem> items) {
        super(context, theme);
        setContentView(R.layout.cf);
        // The total shown is the sum of the stored sizes, whether or not the files still exist.
        long size = 0;
        for (PhotoItem photo : items) {
            size += photo.getSize();
        }
        ((TextView) findViewById(R.id.ey)).setText(context.getString(R.string.jv, items.size(), SizeFormatter.format(size)));
        // Taps on pn dismiss first and then report onCancel.
        findViewById(R.id.pn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.po).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only files whose delete returns true are counted. For example, with three 2 MB
                // photos of which one fails to delete, 4 MB is reported.
                long deleted = 0;
                for (PhotoItem photo : items) {
                    if (new File(photo.getPath()).delete()) {
                        deleted += photo.getSize();
                    }
                }
                if (listener != null) {
                    // This dialog always reports fromResult as false.
                    listener.onDeleted(deleted, false);
                }
            }
        });
    }

    public void setDeleteListener(DeleteListener listener) {
        this.listener = listener;
    }
}
