/*
 * Draws a bitmap through a matrix that scales it to cover the padded view area and, when the
 * scaled bitmap overflows, pans across it in a loop, first horizontally, then vertically, then
 * back along each axis. updateMatrix rebuilds the scale and a four-step AnimatorSet whenever the
 * bitmap or size changes. Each step's update listener rewrites the matrix translation and
 * invalidates, and onDraw draws through that matrix. The looping flag decides whether the set
 * restarts when it ends.
 */
package com.sytefen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

public class TurnRoundView extends View {

	private Bitmap bitmap;

	private float offsetX;
	private float offsetY;

	private AnimatorSet animatorSet;
	private boolean looping = true;

	public TurnRoundView(Context context) {
		super(context);
	}

	public TurnRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TurnRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Before the first layout the size is 0, so this does nothing and onSizeChanged applies
		// the bitmap later.
		updateMatrix(getWidth()-getPaddingLeft()-getPaddingRight(),
                getHeight()-getPaddingTop()-getPaddingBottom());
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
    }

    private void updateMatrix(int vwidth, int vheight){
        if(vwidth>0 && vheight>0 && bitmap!=null) {
            if(animatorSet!=null && animatorSet.isRunning()) {
                // looping is cleared before end() so that the old set's end listener does not
                // restart it.
                looping = false;
                animatorSet.end();
            }

            offsetX = 0;
            offsetY = 0;

            int dwidth = bitmap.getWidth();
            int dheight = bitmap.getHeight();

            float deltaX = dwidth-vwidth;
            float deltaY = dheight-vheight;

            matrix.reset();
            float scaleX = (float)vwidth/dwidth;
            float scaleY = (float)vheight/dheight;
            // A bitmap no larger than the area, with the same aspect ratio, is scaled to fit and
            // not animated; a 200x100 bitmap in a 400x200 area gets scale 2.
            if(deltaX<=0 && deltaY<=0 && Math.abs(scaleX-scaleY)<=0.0001f){
                matrix.postScale(scaleX, scaleX, 0.5f, 0.5f);
            } else {
                // Otherwise the larger scale covers the area and the overflow is panned: an
                // 800x400 bitmap in 400x300 gets max(0.5, 0.75) = 0.75, becomes 600x300 and pans
                // 200 px horizontally and 0 px vertically.
                float scale = Math.max(scaleX, scaleY);
                deltaX = dwidth*scale - vwidth;
                deltaY = dheight*scale - vheight;
                matrix.postScale(scale, scale);

                ValueAnimator left2right = createAnimator(0, -deltaX, true);
                ValueAnimator top2bottom = createAnimator(0, -deltaY, false);
                ValueAnimator right2left = createAnimator(-deltaX, 0, true);
                ValueAnimator bottom2top = createAnimator(-deltaY, 0, false);

                animatorSet = new AnimatorSet();
                animatorSet.playSequentially(left2right, top2bottom, right2left, bottom2top);

                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(looping) {
                            animatorSet.start();
                        }
                    }
                });
                looping = true;
                animatorSet.start();
            }
            invalidate();
        }
    }

    private Matrix matrix = new Matrix();

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

    private float[] matrixValues = new float[9];

    private ValueAnimator createAnimator(float start, float end, final boolean horizontal) {
        ValueAnimator va = ValueAnimator.ofFloat(start, end);

        int duration = 1200;
        final float delta = Math.abs(end-start);
        // Longer pans take longer: 100 px or less takes 1.2 s, 200 px takes 7 s, 600 px takes 9 s,
        // and 1000 px or more takes 15 s.
        if(delta>100 && delta<500) {
            duration = 7*1000;
        } else if(delta>=500 && delta<1000) {
            duration = 9 * 1000;
        } else if(delta>=1000) {
            duration = 15 * 1000;
        }
        va.setDuration(duration);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (horizontal) {
                    offsetX = value;
                } else {
                    offsetY = value;
                }

                // Replaces only the translation by shifting by the difference to the new offsets,
                // which keeps the scale; both offsets are applied, so a horizontal step keeps the
                // last vertical offset.
                matrix.getValues(matrixValues);
                float transX = matrixValues[Matrix.MTRANS_X];
                float transY = matrixValues[Matrix.MTRANS_Y];

                matrix.postTranslate(offsetX-transX, offsetY-transY);
                invalidate();
            }
        });
        return va;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only a set that detach ended, since that cleared looping; a set that was never
        // built or is still running is left alone.
        if(animatorSet!=null && !animatorSet.isRunning() && !looping) {
            looping = true;
            animatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(animatorSet!=null && animatorSet.isRunning()) {
            looping = false;
            animatorSet.end();
        }
        super.onDetachedFromWindow();
    }
}
