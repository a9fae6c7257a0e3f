/*
 * Builds and owns a bottom tip view. It is created in the constructor only when all three
 * conditions hold, and removed through dismiss, onSettingsOpened or release. The helper never
 * starts the settings screen itself: the button passes the notification-listener settings intent
 * to the Callback. Only onSettingsOpened stores the flag that keeps the tip from coming back.
 */
package app.notify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * When the home screen is opened from back and notification access is missing and not asked for
 * yet, a small tip at the bottom asks for it.
 */
public class BackPressHelper {
    /**
     * Cleared by release, after which a tap on the button does nothing.
     */
    private Callback callback;
    /**
     * Stays null when the tip was never built. After dismiss it still refers to the view, but the
     * view has no parent.
     */
    private View tip;

    public interface Callback {
        void onRequestPermission(Intent intent);
    }

    public BackPressHelper(Activity activity, boolean fromBack, Callback callback) {
        this.callback = callback;
        // All three must hold: the screen was opened from back, listener access is missing, and
        // the stored flag is not yet set. Otherwise no view is added.
        if (fromBack && !InstanceHolder.getInstance().hasPermission(activity)
                && !Prefs.getBoolean("back_permission_asked", false)) {
            showTip(activity);
        }
    }

    private void showTip(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dpToPx(activity, 12);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(activity);
        text.setText(R.string.back_tip);
        text.setTextColor(Color.BLACK);
        // A zero width with weight 1 lets the text take all the width the button leaves.
        layout.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button button = new Button(activity);
        button.setText(R.string.is);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The callback decides how to open this intent. Calling onSettingsOpened
                    // afterwards records the ask and removes the tip.
                    callback.onRequestPermission(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
            }
        });
        layout.addView(button);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Added to the activity's content frame at the bottom with full width, so it lies over the
        // screen's own content.
        content.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        tip = layout;
    }

    public boolean isShowing() {
        return tip != null && tip.getParent() != null;
    }

    public void dismiss() {
        // Does nothing when the tip was never shown or has already been removed.
        if (isShowing()) {
            ((ViewGroup) tip.getParent()).removeView(tip);
        }
    }

    /**
     * Remembers that access was asked for, so the tip does not come again.
     */
    public void onSettingsOpened() {
        // The same key that the constructor reads, so later helpers see the flag and skip the tip.
        Prefs.putBoolean("back_permission_asked", true);
        dismiss();
    }

    public void release() {
        dismiss();
        callback = null;
    }
}
