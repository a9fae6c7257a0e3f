/*
 * Decides on and fills the exit guide from two stored longs: the junk size of the last scan and
 * the size the guide last showed.
 */
package app.notify;

import android.app.Activity;

/**
 * The exit guide: shown once for each junk size that the last scan left.
 */
public class GuideHelper {

    public static boolean shouldShow() {
        long size = Prefs.getLong("LAST_JUNK_SIZE", 0L);
        // For example, a last size of 5 MB and a shown size of 5 MB give false, as does a last
        // size of 0. A new 6 MB gives true.
        return size > 0 && size != Prefs.getLong("guide_shown_size", 0L);
    }

    public static GuideDialog create(Activity activity) {
        GuideDialog dialog = new GuideDialog(activity);
        update(activity, dialog);
        return dialog;
    }

    public static void update(Activity activity, GuideDialog dialog) {
        long size = Prefs.getLong("LAST_JUNK_SIZE", 0L);
        dialog.setMessage(activity.getString(R.string.guide, SizeFormatter.format(size)));
        // Stored as soon as the text is set, so create counts as showing even if the dialog is
        // never displayed.
        Prefs.putLong("guide_shown_size", size);
    }
}
