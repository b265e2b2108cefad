/*
 * Draws a half-transparent black veil over the whole screen area with a circular hole in the
 * middle and a white ring on the hole's edge, marking the region the avatar crop keeps. All
 * geometry is fixed once at construction from the display metrics rather than from the view's
 * measured size, with a radius of 150 dp in pixels.
 */
package com.sytefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import unnamed.DisplayUtils;

public class AvatarClipMask extends View {

	private Paint maskPaint, borderPaint;
	private Path clipPath;
	private PaintFlagsDrawFilter drawFilter;

	int radius;

	float viewWidth, viewHeight;

	float circleLeft, circleTop;

	public AvatarClipMask(Context context) {
		super(context);
		initMask();
	}

	public AvatarClipMask(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMask();
	}

	public AvatarClipMask(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMask();
	}

	private void initMask() {
		this.radius = DisplayUtils.dpToPx(getContext(), 150.0F);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		viewWidth = dm.widthPixels;
		viewHeight = dm.heightPixels;
		// Example: a 1080 px wide screen with a 450 px radius gives circleLeft = 540 - 450 = 90.
		circleLeft = viewWidth / 2 - radius;
		circleTop = viewHeight / 2 - radius;
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		clipPath = new Path();
		clipPath.addCircle(viewWidth / 2, viewHeight / 2, radius, Direction.CW);
		maskPaint = new Paint();
		maskPaint.setColor(Color.BLACK);
		maskPaint.setAlpha(127);
		maskPaint.setAntiAlias(true);
		borderPaint = new Paint();
		borderPaint.setColor(Color.WHITE);
		borderPaint.setAlpha(245);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(5);
		borderPaint.setStyle(Style.STROKE);
		// A software layer is used because clipPath is not supported on hardware-accelerated
		// canvases on older API levels.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.setDrawFilter(drawFilter);
		// DIFFERENCE removes the circle from the clip, so the rect below darkens everything except
		// the hole; restore drops the clip before the ring is stroked over the edge.
		canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
		canvas.drawRect(0, 0, viewWidth, viewHeight, maskPaint);
		canvas.restore();
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, borderPaint);
		super.onDraw(canvas);
	}
}
