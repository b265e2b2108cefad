/*
 * Draws a circular countdown with a digit in the middle, a faint white ring, and a stroked arc
 * that grows clockwise from the top as elapsed approaches total. start(time) runs a
 * java.util.Timer on a background thread, and each tick adds time/360 to elapsed and requests a
 * redraw with postInvalidate(). Once elapsed passes time the task cancels itself and, if a
 * listener is set, calls its onFinish and then reset(). pause() and cancelCountDown() stop the
 * timer, and resume() restarts it with the stored total.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownView extends View {

    private static final String TAG = CountDownView.class.getSimpleName();
    private Paint paint = new Paint();
    /**
     * Inset in pixels (6dp) between the clip bounds and the drawn shapes; set in init().
     */
    private int padding;
    private Timer timer;
    private boolean paused = false;

    private Rect clipBounds = new Rect();
    private RectF bounds = new RectF();
    Paint textPaint = new Paint();
    /**
     * Milliseconds counted so far; the timer thread advances it and onDraw reads it.
     */
    private int elapsed = 0;
    /**
     * Full countdown length in milliseconds; start() sets it and reset() zeroes it.
     */
    private int total = 0;
    /**
     * Set by cancelCountDown() and cleared by clearCancelled().
     */
    public boolean cancelled = false;
    private int color = Color.WHITE;
    private boolean useDefaultColor = true;

    private CountDownListener countDownListener;

    public interface CountDownListener {
        void onFinish();
    }

    public CountDownView(Context context, CountDownListener countDownListener) {
        super(context);
        this.countDownListener = countDownListener;

        init();
    }

    private void init() {
        padding = DisplayUtils.dpToPx(getContext(), 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shapes are laid out inside the current clip rectangle, shrunk by padding on every side.
        canvas.getClipBounds(clipBounds);
        bounds.set(clipBounds.left + padding,
                clipBounds.top + padding,
                clipBounds.right - padding,
                clipBounds.bottom - padding);

        // The arc is drawn last so it paints over the background ring.
        drawCountdownText(canvas, bounds);
        drawBackgroundCircle(canvas, bounds);
        drawProgressArc(canvas, bounds);
    }

    private void drawProgressArc(Canvas canvas, RectF bounds) {
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 4));
        paint.setStyle(Paint.Style.STROKE);
        // The sweep is the finished fraction of 360 degrees, starting at 12 o'clock (-90).
        // Example: elapsed 960 of total 1920 sweeps 180 degrees.
        canvas.drawArc(bounds, -90, (float) elapsed / total * 360, false, paint);
    }

    private void drawBackgroundCircle(Canvas canvas, RectF bounds) {
        paint.setColor(Color.WHITE);
        // Alpha 90 of 255 makes the ring translucent behind the arc.
        paint.setAlpha(90);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 4));
        canvas.drawCircle(bounds.top + (bounds.bottom - bounds.top) / 2, bounds.left + (bounds.right - bounds.left) / 2,
                (bounds.bottom - bounds.top) / 2, paint);
    }

    private void drawCountdownText(Canvas canvas, RectF bounds) {
        // The digit drops by one for each 640 ms of elapsed time, using integer division: 0 to 639
        // ms shows 3, 640 to 1279 shows 2, and 1280 to 1919 shows 1.
        int displayTime = 3 - elapsed / 640;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 24));
        textPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(String.valueOf(displayTime), bounds.top + (bounds.bottom - bounds.top) / 2, bounds.left + (bounds
                .right - bounds.left) / 2, textPaint);
    }

    private void drawHalo(Canvas canvas, RectF bounds) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(80);
        canvas.drawCircle(bounds.top + (bounds.bottom - bounds.top) / 2, bounds.left + (bounds.right - bounds.left) / 2,
                (bounds.bottom - bounds.top) / 2 + DisplayUtils.dpToPx(getContext(), 1), paint);
    }

    public void start(final int time) {
        // A zero length is ignored and leaves any running timer as it is.
        if (time == 0) {
            return;
        }

        this.total = time;
        // Any earlier timer is cancelled first so that only one timer ever advances elapsed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread, so the redraw is requested with postInvalidate()
                // rather than invalidate().
                postInvalidate();
                // Example: time 3600 gives a step and a period of 10 ms. Elapsed passes 3600 on
                // the 361st tick, about 3.6 seconds after the 50 ms start delay.
                elapsed += (time / 360);
                if (elapsed > time) {
                    // This cancel() is the TimerTask's own and stops further runs of this task.
                    cancel();
                    if (countDownListener != null) {
                        countDownListener.onFinish();
                        reset();
                    }
                }
            }
        }, 50, time / 360);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void pause() {
        paused = true;
        stopTimer();
    }

    public void cancelCountDown() {
        cancelled = true;
        stopTimer();
    }

    public void clearCancelled() {
        cancelled = false;
    }

    public void resume() {
        paused = false;
        // Restarts with the stored total without clearing elapsed, so the count continues from
        // where pause() left it.
        start(total);
    }

    public boolean isPaused() {
        return paused;
    }

    public void useHighlightColor() {
        // The arc uses this fixed highlight colour from the next redraw on.
        color = Color.parseColor("#FFCC00");
        useDefaultColor = false;
    }

    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        elapsed = 0;
        total = 0;
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }
}
