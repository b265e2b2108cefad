/*
 * Animates five overlaid sine-shaped lines whose height follows an audio level. start schedules a
 * Timer that posts an invalidate every 20 ms; each onDraw advances the shared phase and draws
 * every wave, while setAudioData feeds the last audio value into a damped amplitude that all waves
 * share. stop hides the view and cancels the timer.
 */
package com.sytefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DisplayUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SiriWaveformView extends View {

	public static final String TAG = SiriWaveformView.class.getSimpleName();

	private Timer timer;
	private boolean running;
	private long timeOffset;

	private int heightA = 0;
	private int heightB = 0;
	private int heightC = 0;

	private int strokeDp = 0;

	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	int frameCount = 3;
	double xRange = 2;
	double frequency = 2;
	double damping = 0.8d;
	private int viewWidth = 0;
	
	private double amplitude = 0.01;
	private double phase = 0;
	private double phaseSpeed = 0.25;
	private int leftPadding;
	private int rightPadding;

	private int primaryColor;
	private int secondaryColor;

	private int primaryWidth;
	private int secondaryWidth;
	private Paint linePaint;

	public SiriWaveformView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setFocusable(false);

		viewWidth = getResources().getDisplayMetrics().widthPixels;

		heightA = DisplayUtils.dpToPx(getContext(), 30);
		heightB = DisplayUtils.dpToPx(getContext(), 40);
		heightC = DisplayUtils.dpToPx(getContext(), 17);

		strokeDp = DisplayUtils.dpToPx(getContext(), 2);
		
		primaryColor = Color.argb(255, 255, 255, 255);
		secondaryColor = Color.argb(92, 255, 255, 255);
		primaryWidth = DisplayUtils.dpToPx(getContext(), 3);
		secondaryWidth = DisplayUtils.dpToPx(getContext(), 1);

		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setColor(primaryColor);

		// draw in a software layer
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * The last value is divided by 5, with 1 used instead when the list is null, has fewer than
	 * two values, or ends in a value that is not positive; a last value of 50 passes 10 on.
	 */
	public void setAudioData(List<Integer> data) {

		int last = 1;

		if (data != null
				&& data.size() >= 2
				&& data.get(data.size() - 1) > 0) {
			last = data.get(data.size() - 1)/5;
		}

		updateAmplitude(last);
	}

	public void start() {
		setVisibility(View.VISIBLE);
		timeOffset = 0;

		timer = new Timer();
		// The task runs on the timer thread, which is why it calls postInvalidate.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				postInvalidate();
				timeOffset += 20;
			}
		}, 0, 20);
	}

	public void stop() {
		setVisibility(View.GONE);
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.setDrawFilter(drawFilter);

		// The phase grows by 0.25 each frame and wraps at this constant, so it stays bounded.
		phase = (phase + phaseSpeed) % 201.06192982974676;

		canvas.drawColor(Color.TRANSPARENT);
		drawWave(canvas, 1, primaryColor, primaryWidth);
		drawWave(canvas, 2, secondaryColor, secondaryWidth);
		drawWave(canvas, -2, secondaryColor, secondaryWidth);
		drawWave(canvas, 6, secondaryColor, secondaryWidth);
		drawWave(canvas, -6, secondaryColor, secondaryWidth);

		frameCount++;
	}

	/**
	 * 绘制波浪
	 * 
	 * @param canvas
     * @param attenuation
	 */
	private synchronized void drawWave(Canvas canvas, int attenuation, int lineColor, int linewidth) {
		float h = getHeight();

		float centerY = h / 2.0f;

		Path mPath = new Path();

		if (leftPadding > 0) {
			mPath.moveTo(leftPadding, centerY);
		} else {
			mPath.moveTo(0, centerY);
		}

		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(linewidth);

		// Samples x from -2 to 2 in steps of 0.01 and maps it linearly onto 0..viewWidth, so x = 0
		// lands in the middle; viewWidth is the screen width read in the constructor. Each offset
		// is amplitude / attenuation times half the height times sin(2x - phase) times
		// envelope(x), so a negative attenuation mirrors the wave.
		for (double x = -xRange; x <= xRange; x += 0.01) {
			int x2 = (int) (viewWidth * ((xRange + x) / (xRange * 2)));

			double scale = 1.0 / (float) attenuation;
			double wave = amplitude * scale
					* (h / 2.0f * Math.sin(frequency * x - phase))
					* envelope(x);
			int y2 = (int) (h / 2.0f + wave);

			// Points at or left of leftPadding are skipped, and so are points at or right of
			// rightPadding when it is non-zero; both act as x coordinates.
			if (x2 > leftPadding && (rightPadding == 0 || x2 < rightPadding)) {
				mPath.lineTo(x2, y2);
			}
		}

		canvas.drawPath(mPath, linePaint);
	}

	/**
	 * Bell-shaped taper, (8 / (8 + x^4))^4: it is 1 at x = 0 and (1/3)^4, about 0.012, at x = ±2,
	 * which flattens the wave ends toward the centre line.
	 */
	private double envelope(double x) {
		return Math.pow(xRange * 4 / (xRange * 4 + Math.pow(x, 4)), xRange * 2);
	}

	/**
	 * Keeps 0.8 of the old amplitude and adds 0.8 of average / 100, so a steady input of 10
	 * settles where A = 0.8A + 0.08, at A = 0.4.
	 */
	private void updateAmplitude(int average) {
		amplitude = damping * amplitude + damping * ((double)average/100d);
	}
	
	public void setLeftPadding(int i) {
		leftPadding = i;
	}

	public void setRightPadding(int i) {
		rightPadding = i;
	}
}
