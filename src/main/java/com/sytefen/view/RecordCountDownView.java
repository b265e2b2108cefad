/*
 * Shows elapsed time as seconds with two decimals, redrawn every 10 ms by a java.util.Timer, and
 * turns the text red during the last 3 seconds before totalTime. The timer thread adds 10 ms to
 * elapsedTime per tick and posts an invalidate, and onDraw reads that counter on the UI thread.
 * Time is counted in ticks, not read from a clock. stop hides the view and cancels the timer.
 */
package com.sytefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.DisplayUtils;

public class RecordCountDownView extends View {

    private Paint textPaint = new Paint();
    private Rect clipRect = new Rect();
    private int paddingTop;

    private int totalTime;
    private long elapsedTime;
    private Timer timer;

    public RecordCountDownView(Context context) {
        super(context);
        init(context);
    }

    public RecordCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordCountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        paddingTop = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "paddingTop", 10);
    }

    private void init(Context context) {
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 36f));
        textPaint.setTextScaleX(0.5f);
    }

    public void start(int showTime) {
        // A negative time does nothing. Zero still starts the timer.
        if (showTime < 0) {
            return;
        }
        setVisibility(View.VISIBLE);
        totalTime = showTime;
        elapsedTime = 0L;
        // The first tick runs at once, so 0.00 is drawn before the counter moves.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                postInvalidate();
                elapsedTime += 10L;
            }
        }, 0L, 10L);
    }

    public void stop() {
        setVisibility(View.GONE);
        // With totalTime at 0, onDraw's color check is skipped, so the color stays as last set.
        totalTime = 0;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String countdown;
        canvas.getClipBounds(clipRect);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float measureHeight = fm.descent - fm.ascent;
        float countdownSeconds = elapsedTime / 1000f;
        if (countdownSeconds < 10) {
            // The leading zero keeps two digits before the point. For example, 4350 ms gives
            // "04.35\"" and 12500 ms gives "12.50\"".
            countdown = String.format("0%.2f\"", countdownSeconds);
        } else {
            countdown = String.format("%.2f\"", countdownSeconds);
        }
        if (totalTime > countdownSeconds) {
            // For example, with totalTime 10 and 7.2 s elapsed, 2.8 s remain, so the text turns
            // red. After totalTime is reached, the last color stays.
            if (totalTime - countdownSeconds <= 3f) {
                textPaint.setColor(Color.RED);
            } else {
                textPaint.setColor(Color.WHITE);
            }
        }
        // x is half the clip width minus half the font's line height. y is one line height, so the
        // baseline sits that far below the top.
        canvas.drawText(countdown, (clipRect.right / 2) - (measureHeight / 2), measureHeight, textPaint);
    }
}
