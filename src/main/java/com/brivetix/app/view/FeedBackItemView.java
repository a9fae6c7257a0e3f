/*
 * Builds a row from an inflated layout holding a title, a red marker and an icon, and offers
 * setters for the title, its size and the marker, plus getters that read those states back.
 */
package com.brivetix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvono.fast.junkmaster.R;

public class FeedBackItemView extends RelativeLayout {
    private TextView titleView;
    private TextView redPointView;
    private ImageView icon;
    private int titleResId;

    public FeedBackItemView(Context context) {
        this(context, null);
    }

    public FeedBackItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedBackItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children straight to this RelativeLayout.
        View view = inflater.inflate(R.layout.e1, this);
        titleView = view.findViewById(R.id.vl);
        redPointView = view.findViewById(R.id.vm);
        icon = view.findViewById(R.id.vk);
    }

    public void setTitle(int resId) {
        // The id is kept for getTitleResId; getTitle instead reads the text currently shown.
        titleResId = resId;
        titleView.setText(resId);
    }

    public String getTitle() {
        return String.valueOf(titleView.getText());
    }

    public int getTitleResId(){
        return titleResId;
    }

    public void setRedPointVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden marker takes no layout space.
        redPointView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleSize(int size) {
        // The size is taken in dp, not sp, so it ignores the user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public boolean isRedPointVisible() {
        return redPointView.getVisibility() == VISIBLE;
    }
}
