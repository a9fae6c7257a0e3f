/*
 * Draws one line of text centred in the view and erases a band of it from the right, the band
 * widening as progress approaches 1. onMeasure measures the text and its bounds, and onDraw reuses
 * them for centring. The erase uses a CLEAR transfer mode inside an offscreen layer.
 */
package com.brivetix.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.notify.R;

public class JunkCleanScanTextView extends View {

    private String text;
    private int textColor;
    private float textWidth;
    private float progress;

    private Paint textPaint;
    private Paint clearPaint;
    private PorterDuffXfermode clearMode;
    private ValueAnimator animator;

    private Rect textBounds;
    private Rect clipRect;

    public JunkCleanScanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JunkCleanScanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        textPaint = new Paint();
        clearPaint = new Paint();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JunkCleanTextView);
        text = typedArray.getString(R.styleable.JunkCleanTextView_jct_text);
        textColor = typedArray.getInt(R.styleable.JunkCleanTextView_jct_textColor, Color.BLACK);
        // Defaults are black text and an 18 px size, since getDimension takes a raw pixel default.
        float textSize = typedArray.getDimension(R.styleable.JunkCleanTextView_jct_textSize, 18f);
        typedArray.recycle();

        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        textBounds = new Rect();
        clipRect = new Rect();

        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthMeasureSize;
        int height = heightMeasureSize;

        // Null or empty text keeps the earlier measurements; on a first measure both are zero, so
        // a view without text wraps to padding plus 5 px wide and padding tall.
        if (!TextUtils.isEmpty(text)) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            textWidth = textPaint.measureText(text, 0, text.length());
        }

        if (widthMeasureMode != MeasureSpec.EXACTLY) {
            width = (int) (getPaddingLeft() + textWidth + getPaddingRight() + 5);
        }

        if (heightMeasureMode != MeasureSpec.EXACTLY) {
            height = (int) (textBounds.height() + getPaddingTop() + getPaddingBottom());
        }

        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The layer holds only this view's text, so the CLEAR rectangle below turns text pixels
        // transparent instead of erasing what the parent drew underneath; restoreToCount
        // composites the layer back.
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        float x = (getMeasuredWidth() - textWidth) / 2;
        // The baseline sits half the text height below the vertical centre: in a 40 px view with
        // 20 px bounds it is at 30. The x value centres the measured width and ignores padding.
        float y = (getMeasuredHeight() + textBounds.height()) / 2;
        if (text != null) {
            canvas.drawText(text, x, y, textPaint);
        }

        clearPaint.setXfermode(clearMode);

        // The erased rect starts at paddingLeft + width * (1 - progress): with width 200, no
        // padding and progress 0.25 it starts at 150, so text right of x = 150 is cleared.
        clipRect.set((int) (getPaddingLeft() + getWidth() - progress * getWidth()), getPaddingTop(), getRight(), getPaddingTop() + getHeight());

        canvas.drawRect(clipRect, clearPaint);

        clearPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);

    }

    public void setText(String text) {
        // Null or empty text is ignored and the previous string stays; a new one needs a layout
        // pass because the measured size comes from it.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int textColor) {

        this.textColor = textColor;

        if (textPaint != null) {
            textPaint.setColor(this.textColor);
            requestLayout();
            invalidate();
        }

    }

}
