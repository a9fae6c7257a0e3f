/*
 * Draws a shrinking circular arc with a whole-second number in its centre, counting down from
 * countFrom to zero and then notifying an OnCompleteListener. Each attach resets the counters and
 * posts the start of an RxJava interval. Its ticks come back to the main thread through the view's
 * own post queue, advance elapsedMillis, sometimes decrement displayCount, and invalidate. onDraw
 * turns those two shared fields into the arc sweep and the text, and detaching disposes the
 * subscription.
 */
package com.brivetix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import app.notify.DisplayUtils;
import app.notify.R;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A countdown view.
 * <p>
 * This is a simple number animator, you can specify how many seconds to countdown.
 * While the count down ended, a callback will be called.
 */
public class CountDownView extends View {
    /**
     * Width in pixels, used both for the arc paint and to inset the arc bounds in onMeasure.
     */
    private final float strokeWidth;
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect;

    /**
     * Countdown length in seconds; the timer reads it once per attach, while onDraw reads it on
     * every frame for the arc fraction.
     */
    private int countFrom;
    private OnCompleteListener onCompleteListener;
    private Disposable disposable;
    /**
     * Number drawn in the centre; it starts at countFrom and drops by one per 1000 ms of ticks,
     * reaching 0 at the last tick.
     */
    private int displayCount;
    private long elapsedMillis;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        // The defaults are 3 seconds, a 3 px stroke (getDimension takes a raw pixel default), white
        // arc and text, and 12sp text.
        countFrom = typedArray.getInteger(R.styleable.CountDownView_cdv_count, 3);
        int arcColor = typedArray.getColor(R.styleable.CountDownView_cdv_arcColor, Color.WHITE);
        strokeWidth = typedArray.getDimension(R.styleable.CountDownView_cdv_strokeWidth, 3);
        int textColor = typedArray.getColor(R.styleable.CountDownView_cdv_textColor, Color.WHITE);
        int textSize = typedArray.getDimensionPixelSize(R.styleable.CountDownView_cdv_textSize, DisplayUtils.spToPx(context, 12));

        typedArray.recycle();

        arcPaint.setColor(arcColor);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);

        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        arcRect = new RectF();

        displayCount = countFrom;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both counters are reset on every attach, so a view detached and attached again restarts
        // the full countdown instead of resuming.
        displayCount = countFrom;
        elapsedMillis = 0;
        // Posted so the timer is created after this attach call returns. onDetachedFromWindow has
        // to cope with it not having run yet, and a view detached by then starts no timer.
        post(new Runnable() {
            @Override
            public void run() {
                if (!isAttachedToWindow()) {
                    return;
                }
                // The range emits countFrom * 50 ticks, the first at once and then one every 20
                // ms; with countFrom = 3 that is 150 ticks, so elapsedMillis ends at 3000.
                disposable = Observable.intervalRange(0, countFrom * 1000 / 20, 0, 20, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        // Ticks and completion are handled on the main thread, where the view is
                        // drawn and the listener is called.
                        .observeOn(Schedulers.from(new Executor() {
                            @Override
                            public void execute(Runnable command) {
                                post(command);
                            }
                        }))
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long tick) throws Exception {
                                elapsedMillis += 20;
                                // Only every fiftieth tick lands on a multiple of 1000, so for 3
                                // seconds the number drops at 1000, 2000 and 3000 ms.
                                if (elapsedMillis % 1000 == 0) {
                                    displayCount--;
                                }
                                invalidate();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A failed tick still ends the countdown, so the listener is not
                                // left waiting.
                                if (onCompleteListener != null && getVisibility() == VISIBLE) {
                                    onCompleteListener.onComplete();
                                }
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                // A view that is not VISIBLE when the count ends finishes without
                                // calling the listener.
                                if (onCompleteListener != null && getVisibility() == VISIBLE) {
                                    onCompleteListener.onComplete();
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each dimension whose spec is not EXACTLY becomes 32 dp, even under an AT_MOST limit; an
        // exact dimension keeps its given size.
        boolean setWidth = widthMeasureMode != MeasureSpec.EXACTLY;
        boolean setHeight = heightMeasureMode != MeasureSpec.EXACTLY;
        if (setWidth || setHeight) {
            int w = DisplayUtils.dpToPx(getContext(), 32);
            int h = DisplayUtils.dpToPx(getContext(), 32);
            
            setMeasuredDimension(setWidth ? w: width, setHeight ? h : height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        
        // The inset is padding plus the full stroke width, so the stroke, drawn centred on the
        // oval's edge, stays inside the view.
        float left = getPaddingLeft() + strokeWidth;
        float top = getPaddingTop() + strokeWidth;
        float right = getMeasuredWidth() - getPaddingRight() - strokeWidth;
        float bottom = getMeasuredHeight() - getPaddingBottom() - strokeWidth;

        arcRect.set(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The sweep starts at -90 degrees, the top, and covers the remaining fraction: with
        // countFrom = 3 and elapsedMillis = 1500 it is 360 * 1500 / 3000 = 180, and at 3000 it is
        // 0.
        canvas.drawArc(arcRect, -90, 360 * (1f * (countFrom * 1000 - elapsedMillis) / (countFrom * 1000)), false, arcPaint);

        int xPos = (canvas.getWidth() / 2);
        // Ascent is negative and descent positive, so subtracting their average moves the baseline
        // down far enough to centre the glyphs vertically.
        int yPos = (int) (canvas.getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2) ;

        canvas.drawText(String.valueOf(displayCount), xPos, yPos, textPaint);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    public void setCountFrom(int count) {
        // This neither resets displayCount nor restarts the timer; onDraw uses the new value at
        // once, and the countdown uses it from the next attach.
        countFrom = count;
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
