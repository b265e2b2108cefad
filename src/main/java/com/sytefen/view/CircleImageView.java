/*
 * Renders an image clipped to a circle with an optional ring border, or, when no image is set, a
 * filled circle with centered text. Any image source is turned into a Bitmap, wrapped in a clamped
 * BitmapShader and scaled by a matrix so it fills the inner circle the way center crop does. Only
 * the CENTER_CROP scale type is accepted. updateDimensions recomputes the radii and shader matrix
 * whenever the size, border width or image changes, and calls made before init are deferred
 * through pendingUpdate.
 */
package com.sytefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.sytefen.R;

import unnamed.DisplayUtils;

public class CircleImageView extends ImageView {

	private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
	private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	private static final int DEFAULT_BORDER_WIDTH = 1;
	private static final int DEFAULT_BORDER_NONE = 0;
	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;

	private final RectF imageRect = new RectF();

	private final RectF viewRect = new RectF();
	private final Matrix shaderMatrix = new Matrix();
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private int imageWidth;
	private int imageHeight;

	private Bitmap image;
	private BitmapShader shader;

	private int borderWidth = DEFAULT_BORDER_NONE;
	private int defaultBorderWidthPx = DEFAULT_BORDER_NONE;
	private int borderColor = DEFAULT_BORDER_COLOR;

	private float alignmentRatio = 0.5f;
	private float innerRadius;
	private float outerRadius;

	private boolean pendingUpdate;
	private boolean isReady;
	private double progress;
	private Paint drawPaint = new Paint();
	private String text;
	private TextPaint textPaint = new TextPaint();

	private PaintFlagsDrawFilter drawFilter;

	public CircleImageView(Context context) {
		super(context);
		this.init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		// Styleable values are read by index: 0 is the border width in pixels and 1 is the border
		// color.
		borderWidth = a.getDimensionPixelSize(0, DEFAULT_BORDER_NONE);
		borderColor = a.getColor(1, DEFAULT_BORDER_COLOR);
		defaultBorderWidthPx = DisplayUtils.dpToPx(getContext(), 2.0F);		//边框默认宽度
		a.recycle();
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		// Calls super directly because the override below only validates the type and never
		// forwards it to ImageView.
		super.setScaleType(DEFAULT_SCALE_TYPE);
		// While the ImageView constructor runs, this flag is still false, so any updateDimensions
		// call it triggers (such as setImageDrawable for an XML src) only sets pendingUpdate. That
		// pending update is replayed just below.
		isReady = true;
		initPaints();
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (pendingUpdate) {
			updateDimensions();
			pendingUpdate = false;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return DEFAULT_SCALE_TYPE;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Any other type throws, so neither XML nor code can switch away from center crop.
		if (scaleType != DEFAULT_SCALE_TYPE) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without an image, the fill circle and text are drawn only when the text is non-empty; in
		// both branches the ring is drawn when the border width is nonzero.
		if (image == null) {
			if (!TextUtils.isEmpty(text)) {
				canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, drawPaint);
				textPaint.setTextSize(getHeight() / 3.0f);
				// The text size becomes a third of the view height on every draw, replacing any
				// setTextSize value. Subtracting half of descent plus ascent centers the glyphs
				// vertically, e.g. ascent -30 and descent 8 put the baseline 11 px below center.
				canvas.drawText(text, getWidth() / 2.0f, getHeight() / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
			}
			if (borderWidth != DEFAULT_BORDER_NONE) {
				canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, borderPaint);
			}
		} else {
			canvas.setDrawFilter(drawFilter);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, imagePaint);
			if (borderWidth != DEFAULT_BORDER_NONE) {
				canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, borderPaint);
			}
		}
	}

	public void setProgress(double p) {
		this.progress = p;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateDimensions();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		// An unchanged color returns early without invalidating.
		if (borderColor == this.borderColor) {
			return;
		}

		this.borderColor = borderColor;
		borderPaint.setColor(this.borderColor);
		invalidate();
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		// The radii and the image inset both depend on the border width, so a change reruns
		// updateDimensions.
		if (borderWidth == this.borderWidth) {
			return;
		}

		this.borderWidth = borderWidth;
		updateDimensions();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// super is not called, so ImageView holds no drawable of its own; drawing relies entirely
		// on the shader built from this bitmap.
		image = bm;
		updateDimensions();
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		image = drawableToBitmap(drawable);
		updateDimensions();
		invalidate();
	}

	@Override
	public void setImageResource(int resId) {
		image = BitmapFactory.decodeResource(getResources(), resId);
		updateDimensions();
		invalidate();
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			if (drawable instanceof ColorDrawable) {
				bitmap = Bitmap.createBitmap(1, 1, DEFAULT_BITMAP_CONFIG);
			} else {
				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();

				if (-1 == w) {
					w = 1;
				}

				if (-1 == h) {
					h = 1;
				}

				bitmap = Bitmap.createBitmap(w, h, DEFAULT_BITMAP_CONFIG);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		} catch (OutOfMemoryError e) {
			bitmap = null;
		}

		return bitmap;
	}

	private void updateDimensions() {
		if (!isReady) {
			pendingUpdate = true;
			return;
		}

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		viewRect.set(0, 0, getWidth(), getHeight());
		// Example: a 100x100 view with border 4 gives outerRadius (100 - 4) / 2 = 48, and the
		// centered stroke spans 46 to 50. imageRect is 4 to 96, so innerRadius is 46 and meets the
		// ring's inner edge.
		outerRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);
		imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
		innerRadius = Math.min(imageRect.height() / 2.0f, imageRect.width() / 2.0f);

		updateShader();
		invalidate();
	}

	/**
	 * 初始化画笔
	 */
	public void initPaints() {
		drawPaint.setStyle(Paint.Style.FILL);
		drawPaint.setAntiAlias(true);
		textPaint.setColor(Color.rgb(255, 255, 255));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
	}

	/**
	 * 创建图片着色器
	 */
	public void updateShader() {
		// With no image there is nothing to shade, and onDraw takes the text branch.
		if (null == image) {
			return;
		}
		imageHeight = image.getHeight();
		imageWidth = image.getWidth();
		shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		imagePaint.setAntiAlias(true);
		imagePaint.setShader(shader);
		updateShaderMatrix();
		invalidate();
	}

	/**
	 * 创建matrix
	 */
	private void updateShaderMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		shaderMatrix.set(null);

		// Compares aspect ratios by cross-multiplying. A relatively wider image is scaled to the
		// rect's height and centered horizontally through dx; otherwise it is scaled to the width
		// and centered through dy. Example: a 200x100 image in a 92x92 rect gives scale 0.92, a
		// scaled width of 184 and dx = (92 - 184) * 0.5 = -46.
		if (imageWidth * imageRect.height() > imageRect.width() * imageHeight) {
			scale = imageRect.height() / imageHeight;
			dx = (imageRect.width() - imageWidth * scale) * alignmentRatio;
		} else {
			scale = imageRect.width() / imageWidth;
			dy = (imageRect.height() - imageHeight * scale) * alignmentRatio;
		}

		shaderMatrix.setScale(scale, scale);
		// Adding alignmentRatio before the int cast rounds positive values to the nearest pixel,
		// and borderWidth shifts the image inside the border, e.g. dx -46 gives (int)(-45.5) =
		// -45, plus a border of 4 gives -41.
		shaderMatrix.postTranslate((int) (dx + alignmentRatio) + borderWidth, (int) (dy + alignmentRatio) + borderWidth);
		shader.setLocalMatrix(shaderMatrix);
	}

	/**
	 * Uses scaledDensity, so the user's font scale is included, e.g. 14 sp at scaledDensity 3
	 * gives 42 px.
	 */
	public float spToPx(int sp) {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		return sp * metrics.scaledDensity;

	}

	/**
	 * set draw color
	 */
	public void setDrawColor(int color) {
		drawPaint.setColor(color);
		invalidate();
	}

	public void setDrawText(String m) {
		this.text = m;
		invalidate();
	}

	/**
	 * set TextSize
	 */
	public void setTextSize(float textSP) {
		// The argument is applied as a pixel size, not converted from sp; spToPx gives the
		// converted value.
		textPaint.setTextSize(textSP);
		invalidate();
	}

	/**
	 * get BitMap
	 */
	public Bitmap getBitmap() {
		// Returns the held bitmap itself, which is null when none is set or the conversion failed.
		return image;
	}
}
