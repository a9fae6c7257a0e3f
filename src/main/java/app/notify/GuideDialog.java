/*
 * Builds a title-less dialog in code: a padded vertical column with a text line and a done button
 * that closes it. The text is empty until setMessage is called.
 */
package app.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message and one button that closes it.
 */
public class GuideDialog extends Dialog {
    private final TextView message;

    public GuideDialog(Context context) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp of padding, turned into pixels for this screen's density.
        int padding = DisplayUtils.dpToPx(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        message = new TextView(context);
        layout.addView(message);
        Button button = new Button(context);
        button.setText(R.string.done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(button);
        setContentView(layout);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }
}
