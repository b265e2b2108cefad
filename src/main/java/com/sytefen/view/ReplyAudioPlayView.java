/*
 * A custom Android view that draws a pill-shaped voice reply: a rounded border, a centred seconds
 * label and an optional offline icon, and a filled bar that grows with playback position relative
 * to the duration. Playback is handed to the audio helper taken from the application instance,
 * using the URL stored by setAudio. Callers push the position through setCurrentProgress, which
 * triggers a redraw. Each onDraw pass paints the border, then the content, then the progress, and
 * reuses the shared bounds and progressRect objects.
 */
package com.sytefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.alibaba.doraemon.audio.OnPlayListener;
import com.sytefen.HaloApplication;
import com.sytefen.R;
import com.sytefen.util.SingleAudioMagician;

import unnamed.DisplayUtils;

public class ReplyAudioPlayView extends View {

    private static final String TAG = "ReplyAudioPlayView";

    public static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#80303133");

    private Rect bounds;
    private Paint borderPaint = new Paint();
    private RectF progressRect;
    private Paint progressPaint = new Paint();
    private Paint textPaint = new Paint();
    private Drawable offlineIcon;

    private PaintFlagsDrawFilter drawFilter;

    private int strokePadding;
    private long duration;
    private int currentBackground = Integer.MIN_VALUE;
    private long currentProgress;
    private SingleAudioMagician audioMagician;
    private String audioUrl;
    private boolean showDuration = true;
    private boolean showOfflineIcon;

    public ReplyAudioPlayView(Context context) {
        super(context);
        init();
    }

    public ReplyAudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ReplyAudioPlayView);
        duration = ta.getInt(0, 3_000);
        ta.recycle();
        init();
    }

    public ReplyAudioPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ReplyAudioPlayView);
        duration = ta.getInt(0, 3_000);
        ta.recycle();
        init();
    }

    private void init() {
        progressRect = new RectF();
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#E7E7E7"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(spToPx(26));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.GRAY);
        bounds = new Rect();
        // Inset applied by drawBorder on the top, right and bottom edges, the same 1dp as the
        // border stroke width.
        strokePadding = DisplayUtils.dpToPx(getContext(), 1);
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        progressPaint.setColor(DEFAULT_BACKGROUND_COLOR);
        progressPaint.setStyle(Paint.Style.FILL);
        // Sets the URL to null and the duration to 20000 ms, replacing any duration the
        // constructor read from attributes.
        setAudio(null, 20000);
        audioMagician = HaloApplication.getInstance().getAudioMagician();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        canvas.getClipBounds(bounds);

        drawBorder(canvas, bounds);

        drawContent(canvas, bounds);

        // Shrinks bounds by 2 px top and bottom so the progress fill sits inside the border line.
        bounds.set(bounds.left, bounds.top + 2, bounds.right, bounds.bottom - 2);
        drawProgress(canvas, bounds);
    }

    private void drawBorder(Canvas canvas, Rect bounds) {
        progressRect.set(bounds.left,
                bounds.top + strokePadding,
                bounds.right - strokePadding,
                bounds.bottom - strokePadding);
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(progressRect, progressRect.height() / 2, progressRect.height() / 2, borderPaint);
    }

    private void drawProgress(Canvas canvas, Rect bounds) {
        // At zero progress nothing is drawn, so the round cap does not appear before playback
        // starts.
        if (currentProgress == 0) {
            return;
        }
        int offset = bounds.height();
        int progressWidth = getWidth() - offset;
        // The bar starts as a circle whose diameter equals the height, then grows across the
        // remaining width in proportion to progress over duration. With width 300, height 60,
        // duration 20000 and progress 5000, progressWidth is 240, the extra length is 60 and right
        // is left + 120.
        float lenght = (float)(currentProgress * progressWidth) / duration;
        float left = bounds.left;
        float right = left + offset + lenght;
        progressRect.set(left, bounds.top, right, bounds.bottom);
        canvas.drawRoundRect(progressRect, offset/2, offset/2, progressPaint);
    }

    private void drawContent(Canvas canvas, Rect bounds) {
        // The x position is the horizontal centre plus half the height, so the label sits right of
        // centre. With width 300 and height 60 this gives 180.
        int left = bounds.left + (bounds.right - bounds.left) / 2 + bounds.height() / 2;
        if (showDuration) {
            long duration = 0L;
            // Durations under one second show as 1. Longer ones show in whole seconds, truncated,
            // so 20500 shows as 20.
            if (this.duration < 1000L) {
                duration = 1L;
            } else {
                duration = this.duration / 1000L;
            }
            // Single digits get a leading zero, so 5 becomes "05", followed by a double-quote
            // seconds mark. Subtracting ascent plus descent from the height and halving it centres
            // the text vertically.
            canvas.drawText((duration < 10L ? "0" + duration : duration) + "\"",
                    left, (bounds.height() - (textPaint.descent() + textPaint.ascent())) / 2, textPaint);
        }
        if (showOfflineIcon) {
            int size24 = DisplayUtils.dpToPx(getContext(), 24);
            int offset = size24 / 2;
            if (offlineIcon == null) {
                offlineIcon = getResources().getDrawable(R.drawable.offline_tips);
            }
            // The 24dp square icon is centred at the same x as the label and at the vertical
            // centre.
            offlineIcon.setBounds(left - offset, bounds.centerY() - offset, left + offset, bounds.centerY() + offset);
            offlineIcon.draw(canvas);
        }
    }

    private float spToPx(int scaledPixelSize) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // scaledDensity makes the text size follow the user's font scale setting.
        return scaledPixelSize * dm.scaledDensity;
    }

    public void setAudio(String audioUrl, long duration) {
        this.audioUrl = audioUrl;
        this.duration = duration;
        // Keeps the duration at 1000 ms or more, so drawProgress never divides by zero.
        if (this.duration < 1000L) {
            this.duration = 1000L;
        }
    }

    public void setAudioPlayBackground(int audioPlayBackground) {
        // Repeated colours are ignored. Because currentBackground starts at Integer.MIN_VALUE, the
        // first call with any other value is applied. No invalidate is done here, so the new
        // colour appears on the next redraw.
        if (currentBackground == audioPlayBackground) {
            return;
        }
        currentBackground = audioPlayBackground;
        progressPaint.setColor(audioPlayBackground);
    }

    public void setCurrentProgress(long currentProgress) {
        this.currentProgress =currentProgress;
        // invalidate must run on the UI thread, whereas the text colour setters use
        // postInvalidate.
        invalidate();
    }

    public void setTextGray() {
        textPaint.setColor(Color.GRAY);
        postInvalidate();
    }

    public void setTextBlack() {
        textPaint.setColor(Color.BLACK);
        postInvalidate();
    }

    public void play(OnPlayListener onPlayListener) {
        audioMagician.play(audioUrl, onPlayListener);
    }

    public void pause() {
        audioMagician.pauseCurrent();
    }

    public void stop() {
        audioMagician.stopCurrent();
    }

    public void hideDurationText() {
        this.showDuration = false;
        invalidate();
    }

    public void showDurationText() {
        this.showDuration = true;
        invalidate();
    }

    public void setShowOfflineIcon(boolean draw) {
        if (showOfflineIcon == draw) return;
        showOfflineIcon = draw;
        invalidate();
    }
}
