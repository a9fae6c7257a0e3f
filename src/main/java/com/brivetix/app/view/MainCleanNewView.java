/*
 * Builds the card in code as a vertical stack: size and unit texts, a status line, a horizontal
 * progress bar, one button and a details link, all driven by setCleanState. The busy states,
 * Analysing and Checking, show the bar and hide the button. The other states stop the animation
 * and show the button, whose tap goes to onScanClick in AnalyseFinish and to onCleanClick
 * otherwise. The animation runs only after startAnimation, as a Handler loop that release ends.
 */
package com.brivetix.app.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvono.fast.junkmaster.R;

import app.notify.DisplayUtils;
import app.notify.Prefs;
import app.notify.SizeFormatter;

/**
 * The home screen's clean card: the junk size, a status line, a progress animation while it
 * analyses or checks, and one button: Scan once analysed, Clean once checked. A finished check
 * shows the stored size (LAST_JUNK_SIZE).
 */
public class MainCleanNewView extends LinearLayout {
    /**
     * How long a finished check waits before it shows its result, in ms.
     */
    public static final long FINISH_DELAY = 800;
    /**
     * Indexed by CleanState.ordinal, so the entries must keep the enum's order, from Analysing
     * with state_analysing through BestState with state_best.
     */
    private static final int[] STATUS = {R.string.state_analysing, R.string.state_analysed, R.string.state_checking,
            R.string.state_found, R.string.state_best};
    private final LinearLayout sizeLayout;
    private final TextView sizeText;
    private final TextView unitText;
    private final JunkCleanScanTextView statusText;
    private final ProgressBar progressBar;
    private final Button button;
    private final TextView detailText;
    private CleanState cleanState;
    private CleanClickListener cleanClickListener;
    /**
     * Bound to the looper of the thread that builds the view, so tick runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Steps by 2 from 0 to 100, then 102 % 102 wraps back to 0: one sweep is 51 ticks of
            // 30 ms, about 1.5 s.
            progressBar.setProgress((progressBar.getProgress() + 2) % 102);
            // Reposts itself, so the loop runs until release removes it.
            handler.postDelayed(this, 30);
        }
    };

    public enum CleanState {
        Analysing, AnalyseFinish, Checking, CheckFinish, BestState
    }

    public interface CleanClickListener {
        void onScanClick();

        void onCleanClick();

        void onDetailClick();
    }

    public MainCleanNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        int padding = DisplayUtils.dpToPx(context, 16);
        setPadding(padding, padding, padding, padding);

        sizeLayout = new LinearLayout(context);
        sizeText = new TextView(context);
        sizeText.setTextSize(40);
        sizeText.setTextColor(Color.BLACK);
        unitText = new TextView(context);
        unitText.setTextColor(Color.BLACK);
        sizeLayout.addView(sizeText);
        sizeLayout.addView(unitText);
        addView(sizeLayout);

        statusText = new JunkCleanScanTextView(context, null, 0);
        statusText.setTextColor(Color.DKGRAY);
        statusText.setPadding(0, padding / 4, 0, padding / 4);
        addView(statusText);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        button = new Button(context);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cleanClickListener == null) {
                    return;
                }
                // The button is hidden in the busy states, so a click arrives only in
                // AnalyseFinish, CheckFinish or BestState; the last two both lead to clean.
                if (cleanState == CleanState.AnalyseFinish) {
                    cleanClickListener.onScanClick();
                } else {
                    cleanClickListener.onCleanClick();
                }
            }
        });
        addView(button);

        detailText = new TextView(context);
        detailText.setText(R.string.details);
        detailText.setTextColor(Color.BLUE);
        detailText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cleanClickListener != null) {
                    cleanClickListener.onDetailClick();
                }
            }
        });
        addView(detailText);
        // The card starts at 0.00 B in Analysing, and the bar is shown but stays still until
        // startAnimation is called.
        setJunkSize(0, true);
        setCleanState(CleanState.Analysing);
    }

    public void setCleanClickListener(CleanClickListener listener) {
        cleanClickListener = listener;
    }

    public void setCleanState(CleanState state) {
        cleanState = state;
        if (state == CleanState.CheckFinish) {
            // Only CheckFinish refreshes the size, from the stored LAST_JUNK_SIZE, which defaults
            // to 0.
            setJunkSize(Prefs.getLong("LAST_JUNK_SIZE", 0L), false);
        }
        boolean busy = state == CleanState.Analysing || state == CleanState.Checking;
        if (!busy) {
            release();
        }
        // The size row shows only while checking or once checked.
        sizeLayout.setVisibility(state == CleanState.Checking || state == CleanState.CheckFinish ? VISIBLE : GONE);
        statusText.setText(getContext().getString(STATUS[state.ordinal()]));
        progressBar.setVisibility(busy ? VISIBLE : GONE);
        button.setVisibility(busy ? GONE : VISIBLE);
        button.setText(state == CleanState.AnalyseFinish ? R.string.scan : R.string.pe);
        detailText.setVisibility(state == CleanState.CheckFinish ? VISIBLE : GONE);
    }

    /**
     * Runs the progress bar round while the card analyses or checks.
     */
    public void startAnimation() {
        // Removing any pending tick first keeps a second call from running two loops at double
        // speed.
        release();
        handler.post(tick);
    }

    public void setJunkSize(long size, boolean initial) {
        // Value and unit go to separate texts, so 1536 shows 1.50 beside KB.
        String[] parts = SizeFormatter.formatParts(size);
        sizeText.setText(parts[0]);
        unitText.setText(parts[1]);
    }

    public void release() {
        handler.removeCallbacks(tick);
    }
}
