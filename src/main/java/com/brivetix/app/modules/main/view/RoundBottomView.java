/*
 * Draws a filled shape whose straight sides end at 80% of the view's height and whose bottom is a
 * curve bulging down to the lower edge. The paint colour comes from R.color.h9 at construction.
 */
package com.brivetix.app.modules.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lorvono.fast.junkmaster.R;

/**
 * A band of the home colour with a rounded bottom.
 */
public class RoundBottomView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int color;
    private OnColorChangeListener onColorChangeListener;

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }

    public RoundBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ContextCompat.getColor(context, R.color.h9);
        paint.setColor(color);
    }

    public int getColor() {
        return color;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        onColorChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float bottom = getHeight() * 0.8f;
        // reset also returns the pen to 0,0, the top-left corner where the shape starts.
        path.reset();
        path.lineTo(width, 0);
        path.lineTo(width, bottom);
        // The control point sits at 1.2 times the height; with a height of 100, the curve's
        // midpoint is 0.25·80 + 0.5·120 + 0.25·80 = 100, which is the bottom edge.
        path.quadTo(width / 2, getHeight() * 1.2f, 0, bottom);
        path.close();
        canvas.drawPath(path, paint);
    }
}
