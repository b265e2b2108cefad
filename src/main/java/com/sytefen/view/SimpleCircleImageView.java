/*
 * Draws the view's image as a filled circle by putting a BitmapShader of the current bitmap on the
 * circle paint, or a solid colour when there is no bitmap, with optional centred text over that
 * colour. Each image setter stores a bitmap, rebuilds the shader through updateShader and
 * invalidates. onSizeChanged derives the radius, text size and baseline, and onDraw fits a new
 * shader to the view size before painting the circle.
 */
package com.sytefen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.BitmapUtils;

public class SimpleCircleImageView extends ImageView{

    private Paint circlePaint;

    private BitmapShader shader;

    private float radius;

    private Bitmap bitmap;

    /**
     * Set when a new shader is built, and cleared once onDraw has given that shader a scale matrix
     * for the current view size.
     */
    private boolean shaderDirty;

    private Matrix shaderMatrix = new Matrix();

    private TextPaint textPaint;

    private String text;

    private float textBaseline;

    public SimpleCircleImageView(Context context) {
        super(context);
        initPaints();
    }

    public SimpleCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SimpleCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Runs after the superclass constructor, so circlePaint is still null for any setter called
     * before this point; updateShader skips those calls, and the call here applies whatever bitmap
     * they stored.
     */
    private void initPaints() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.RED);
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        updateShader();
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null) {
            bitmap = null;
        } else {
            bitmap = BitmapUtils.toBitmap(drawable);
        }
        updateShader();
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        updateShader();
        invalidate();
    }

    /**
     * Drops the shader so the colour shows, but keeps the bitmap, so text stays hidden while a
     * bitmap is set and the next image setter puts a shader back.
     */
    public void setDrawColor(int color) {
        circlePaint.setShader(null);
        circlePaint.setColor(color);
        invalidate();
    }

    public void setDrawText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = w/2.0f;

        textPaint.setTextSize(h/3f);

        // Ascent is negative and descent positive, so subtracting their mean moves the baseline
        // down to centre the glyphs on the radius: in a 90 px view with text size 30, say ascent
        // -28 and descent 7, the baseline is 45 + 10.5 = 55.5.
        textBaseline = radius - (textPaint.descent() + textPaint.ascent()) / 2.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The scale is set here because the view size is known at draw time; a 200x100 bitmap in a
        // 100x100 view gets scale (0.5, 1.0), stretching it to fill the square.
        if (shaderDirty && shader != null && bitmap != null) {
            shaderDirty = false;
            shaderMatrix.reset();
            shaderMatrix.setScale(
                    (float) getWidth() / bitmap.getWidth(),
                    (float) getHeight() / bitmap.getHeight());
            shader.setLocalMatrix(shaderMatrix);
        }

        canvas.drawCircle(radius, radius, radius, circlePaint);

        if (bitmap == null && !TextUtils.isEmpty(text)) {
            canvas.drawText(text, radius, textBaseline, textPaint);
        }
    }

    private void updateShader() {
        if (circlePaint == null) {
            return;
        }
        if (bitmap == null) {
            circlePaint.setShader(null);
        } else {
            shaderDirty = true;
            shader = new BitmapShader(bitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            circlePaint.setShader(shader);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
