/*
 * Draws an image bitmap with the opaque areas of a mask bitmap cut out of it, optionally darkened
 * by a solid color, by combining shaders and filling the view with one paint. onDraw builds the
 * composed shader the first time both bitmaps exist, using the view size at that moment, and
 * reuses it on later draws. Every setter clears the cached shader, so the next draw rebuilds it
 * from the current inputs. Background drawables are turned into the image bitmap instead of being
 * drawn as a background.
 */
package com.sytefen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BitmapUtils;

public class MaskImageView extends View {

    private Bitmap maskBitmap;
    private Bitmap imageBitmap;
    private Matrix maskMatrix;
    private Matrix imageMatrix;

    private Paint paint;
    private ComposeShader composeShader;

    /**
     * Integer.MAX_VALUE means no filter, so the ARGB value 0x7FFFFFFF cannot be used as a filter
     * color.
     */
    private int filterColor = Integer.MAX_VALUE;

    public MaskImageView(Context context) {
        super(context);
        init(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A software layer means the nested ComposeShader and its PorterDuff modes are drawn by
        // the software pipeline rather than the GPU.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        maskMatrix = new Matrix();
        imageMatrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public void setFilter(int color) {
        filterColor = color;
        composeShader = null;
        invalidate();
    }

    @Override
    public void setBackground(Drawable background) {
        // A null background is ignored and keeps the current image. super is not called, so the
        // drawable is never drawn as a normal background.
        if (background != null) {
            composeShader = null;
            imageBitmap = BitmapUtils.toBitmap(background);
            invalidate();
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        if (backgroundDrawable != null) {
            composeShader = null;
            imageBitmap = BitmapUtils.toBitmap(backgroundDrawable);
            invalidate();
        }
    }

    public void setBitmaps(Bitmap mask, Bitmap img) {
        composeShader = null;
        maskBitmap = mask;
        imageBitmap = img;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (composeShader != null) {
            paint.setShader(composeShader);
            canvas.drawPaint(paint);
        } else if (maskBitmap != null && imageBitmap != null) {
            int width = getWidth();
            int height = getHeight();
            //缩放mask遮罩图层
            BitmapShader maskShader = new BitmapShader(maskBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Stretches the mask on each axis on its own to fill the view exactly. For example, a
            // 50x50 mask in a 200x100 view is scaled by 4 and 2.
            maskMatrix.setScale((float) width / maskBitmap.getWidth(), (float) height / maskBitmap.getHeight(), 0.5f, 0.5f);
            maskShader.setLocalMatrix(maskMatrix);
            //缩放背景图像
            BitmapShader imgShader = new BitmapShader(imageBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The image uses the width ratio on both axes, so it keeps its aspect ratio and fills
            // the width. Rows past the bitmap's edge repeat its edge pixels because of CLAMP. For
            // example, a 100x100 image in a 200x100 view is scaled by 2 and shows its top half.
            imageMatrix.setScale((float) width / imageBitmap.getWidth(), (float) width / imageBitmap.getWidth(), 0.5f, 0.5f);
            imgShader.setLocalMatrix(imageMatrix);
            //合成两个图层
            if (filterColor != Integer.MAX_VALUE) {
                // A gradient whose start and end colors are the same acts as a single flat color.
                // DARKEN keeps the darker of the image and that color in each channel.
                LinearGradient filter = new LinearGradient(0, 0, width, height, filterColor, filterColor, Shader.TileMode.CLAMP);
                ComposeShader imageShader = new ComposeShader(imgShader, filter, PorterDuff.Mode.DARKEN);
                // DST_OUT keeps the image only where the mask is transparent, so the mask's opaque
                // pixels become holes.
                composeShader = new ComposeShader(imageShader, maskShader, PorterDuff.Mode.DST_OUT);
            } else {
                composeShader = new ComposeShader(imgShader, maskShader, PorterDuff.Mode.DST_OUT);
            }
            paint.setShader(composeShader);
            //把合成效果绘制到canvas
            canvas.drawPaint(paint);
        }

    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        composeShader = null;
        this.maskBitmap = maskBitmap;
        invalidate();
    }
}
