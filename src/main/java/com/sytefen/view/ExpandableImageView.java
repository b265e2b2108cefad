/*
 * Lets a user pan and pinch a bitmap beneath a fixed square mask, then crops the part under the
 * mask. The bitmap is drawn through imageMatrix, and imageRect tracks its on-screen bounds; every
 * scale or translate is applied to both, and getClipBitmap and the release logic rely on this.
 * setMask must come before setImageBitmap, which builds the mask square at the screen center and
 * fits the image to it. onTouchEvent pans with one finger and scales around the fingers' midpoint
 * with two; on release it animates the image back until it covers the mask. isIdle reports whether
 * a gesture or that animation is still running.
 */
package com.sytefen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.DisplayUtils;

public class ExpandableImageView extends ImageView {
    private final static String TAG = "ExpandableImageView";
    private final static int STATE_IDLE = 0;
    private final static int STATE_DRAG = 1;
    private final static int STATE_ZOOM = 2;
    /**
     * The minimum per-event movement, in pixels on either axis, for a one-finger drag to move the
     * image.
     */
    private final static int MOVE_THRESHOLD = 5;
    /**
     * The upper bound for currentScale when zooming in, relative to the size set by
     * fitImageToMask.
     */
    private final static float MAX_SCALE = 2f;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float screenWidth;
    private float screenHeight;
    private float bitmapWidth;
    private float bitmapHeight;

    /**
     * A square in screen coordinates with a side of twice maskRadius, set in setImageBitmap.
     */
    private RectF maskRect;
    /**
     * The on-screen bounds of the drawn bitmap, kept in step with imageMatrix.
     */
    private RectF imageRect;

    /**
     * The midpoint of the two fingers on the last zoom step; it is reused to snap the scale on
     * release.
     */
    private float pivotX;
    private float pivotY;

    private int maskRadius;
    private int touchMode = STATE_IDLE;
    /**
     * The finger distance on the previous zoom step; 0 means no baseline has been set yet.
     */
    private float lastSpan;
    /**
     * The product of the zoom factors applied since the last fit, starting at 1.
     */
    private float currentScale;

    private Bitmap bitmap;
    private Matrix imageMatrix = new Matrix();
    private Matrix tempMatrix = new Matrix();

    private ValueAnimator animator;

    /**
     * False from a touch down until the gesture ends or its settle animation finishes.
     */
    private boolean idle = true;
    private MOVE_DIRECTION moveDirection = MOVE_DIRECTION.NONE;


    enum MOVE_DIRECTION {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, NONE
    }

    public ExpandableImageView(Context context) {
        super(context);
        initScreenSize();
    }

    public ExpandableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize();
    }

    public ExpandableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScreenSize();
    }

    public void setMask(AvatarClipMask mask) {
        this.maskRadius = mask.radius;
    }

    private void initScreenSize() {
        imageRect = new RectF();
        maskRect = new RectF();
        Pair<Integer, Integer> wh = DisplayUtils.getScreenSize(getContext());
        // The mask and the fit are centered on the screen size, not on the view's size.
        screenWidth = wh.first.intValue();
        screenHeight = wh.second.intValue();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Ending a running settle animation jumps it to its final offset at once. Its end
                // listener sets idle to true, which is why idle is cleared after this call.
                if (animator != null && animator.isRunning()) {
                    animator.end();
                }
                idle = false;
                touchMode = STATE_DRAG;
                // Resetting lastSpan makes the first two-finger move set a new baseline.
                lastSpan = 0;
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                pivotX = pivotY = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to zoom for the rest of the gesture; one-finger moves
                // after that do not pan.
                touchMode = STATE_ZOOM;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == STATE_DRAG) {
                    // The direction comes from the whole displacement since touch down, and only
                    // the two edges trailing the drag are checked. For example, a drag right and
                    // up with imageRect.left at 120 over a mask left of 100 gives tx = −20,
                    // pulling the image back left. A purely horizontal or vertical drag gives NONE
                    // and a zero translation.
                    if (!imageRect.contains(maskRect)) {
                        moveDirection = getMoveDirection(event.getX() - downX, event.getY() - downY);
                        float tx = 0, ty = 0;
                        switch (moveDirection) {
                            case RIGHT_TOP:
                                if (imageRect.left > maskRect.left) {
                                    tx = maskRect.left - imageRect.left;
                                }
                                if (imageRect.bottom < maskRect.bottom) {
                                    ty = maskRect.bottom - imageRect.bottom;
                                }
                                break;
                            case RIGHT_BOTTOM:
                                if (imageRect.left > maskRect.left) {
                                    tx = maskRect.left - imageRect.left;
                                }
                                if (imageRect.top > maskRect.top) {
                                    ty = maskRect.top - imageRect.top;
                                }
                                break;
                            case LEFT_TOP:
                                if (imageRect.right < maskRect.right) {
                                    tx = maskRect.right - imageRect.right;
                                }
                                if (imageRect.bottom < maskRect.bottom) {
                                    ty = maskRect.bottom - imageRect.bottom;
                                }
                                break;
                            case LEFT_BOTTOM:
                                if (imageRect.right < maskRect.right) {
                                    tx = maskRect.right - imageRect.right;
                                }
                                if (imageRect.top > maskRect.top) {
                                    ty = maskRect.top - imageRect.top;
                                }
                                break;
                        }
                        Log.e(TAG, "direction:   " + moveDirection + "    tx:  " + tx + "    ty:  " + ty);
                        animateTranslate(tx, ty, 300);
                        // This break leaves the whole switch, so touchMode is left as it is and
                        // idle turns true only when the animation ends.
                        break;
                    }
                } else if (touchMode == STATE_ZOOM) {
                    if (!imageRect.contains(maskRect)) {
                        // A ratio above 1 means the image is smaller than the mask on that axis.
                        // The larger ratio is applied at once around the last pivot: a 600 px mask
                        // over a 500×800 image gives 1.2 and 0.75, so the image grows to 600×960
                        // and is then centered on the mask.
                        float scaleX = maskRect.width() / imageRect.width();
                        float scaleY = maskRect.height() / imageRect.height();
                        float scale = 1f;
                        if (scaleX > 1f || scaleY > 1f) {
                            if (scaleX > scaleY) {
                                scale = scaleX;
                            } else {
                                scale = scaleY;
                            }
                            currentScale *= scale;
                            scaleAt(scale, pivotX, pivotY);
                            // translate the bitmap so that the center of bitmap is equal the center of the mask rect.
                            float deltaX = maskRect.centerX() - imageRect.centerX();
                            float deltaY = maskRect.centerY() - imageRect.centerY();
                            animateTranslate(deltaX, deltaY, 300);
                            break;
                        } else {
                            // the bitmap is big enough, translate it back so that it covers the mask rect.
                            float tx = 0, ty = 0;
                            // Each axis checks the near edge first and the far edge only if the
                            // near one already covers the mask; an imageRect.top of 130 below a
                            // mask top of 100 gives ty = −30.
                            if (imageRect.left > maskRect.left) {
                                tx = maskRect.left - imageRect.left;
                            } else if (imageRect.right < maskRect.right) {
                                tx = maskRect.right - imageRect.right;
                            }
                            if (imageRect.top > maskRect.top) {
                                ty = maskRect.top - imageRect.top;
                            } else if (imageRect.bottom < maskRect.bottom) {
                                ty = maskRect.bottom - imageRect.bottom;
                            }
                            animateTranslate(tx, ty, 300);
                            break;
                        }
                    }
                }
                // Reached when the image already covers the mask, or when neither drag nor zoom
                // mode applies.
                touchMode = STATE_IDLE;
                idle = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) { // 两个手指
                    float spanX = event.getX(0) - event.getX(1);
                    float spanY = event.getY(0) - event.getY(1);
                    float newSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY);
                    // The first two-finger move only records the span, so the image does not jump
                    // from a stale distance.
                    if (lastSpan == 0) {
                        lastSpan = newSpan;
                        break;
                    }

                    float scaleFactor = newSpan / lastSpan;
                    lastSpan = newSpan;

                    pivotX = (event.getX(0) + event.getX(1)) / 2;
                    pivotY = (event.getY(0) + event.getY(1)) / 2;

                    // Ratios within 1% of 1 are ignored as jitter. Only growth is capped, by
                    // limitScaleFactor; shrinking is undone on release if the image no longer
                    // covers the mask.
                    if (scaleFactor >= 1.01) {
                        scaleFactor = limitScaleFactor(scaleFactor);
                        currentScale *= scaleFactor;
                        scaleAt(scaleFactor, pivotX, pivotY);
                    } else if (scaleFactor <= 0.99) {
                        currentScale *= scaleFactor;
                        scaleAt(scaleFactor, pivotX, pivotY);
                    }
                    break;
                } else if (event.getPointerCount() == 1) {// 一个手指
                    float dX = event.getX();
                    float dY = event.getY();
                    dX -= lastX;
                    dY -= lastY;
                    // Only a step of at least MOVE_THRESHOLD on some axis moves the image. lastX
                    // and lastY advance on every event, so each event's own step must reach the
                    // threshold.
                    if (STATE_DRAG == touchMode && (dX >= MOVE_THRESHOLD || dY >= MOVE_THRESHOLD || dX <= -MOVE_THRESHOLD || dY <= -MOVE_THRESHOLD)) {
                        translateBy(dX, dY);
                        Log.i(TAG, "clip:   " + maskRect + "    bitmap:   " + imageRect);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        return true;
    }

    private void animateTranslate(float dX, float dY, long duration) {
        // Runs from 0 to 1 and turns the total offset into per-frame increments. Tracking the
        // previous offsets makes the increments add up to exactly dX and dY: with dX = 40, the
        // value 0.5 applies 20 and the value 1.0 applies another 20.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float previousX = 0;
            float previousY = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float currentX = dX * value;
                float currentY = dY * value;
                translateBy(currentX - previousX, currentY - previousY);
                previousX = currentX;
                previousY = currentY;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Marks the end of the settle animation for isIdle.
                idle = true;
            }
        });
        animator.start();
    }

    public boolean isIdle() {
        return idle;
    }

    private float limitScaleFactor(float desiredFactor) {
        float result;
        // Returns the factor unchanged if the new scale stays within MAX_SCALE, otherwise 1, so
        // that step does not scale. With currentScale 1.9 and a factor of 1.1 the result would be
        // 2.09, so 1 is returned.
        float newScale = desiredFactor * currentScale;
        if (newScale <= MAX_SCALE) {
            result = desiredFactor;
        } else {
            result = 1f;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the bitmap is drawn, through imageMatrix; ImageView's own drawing is skipped.
        canvas.save();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, imageMatrix, null);
        }
        canvas.restore();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, and the current image stays.
        if (bm == null) {
            return;
        }
        super.setImageBitmap(bm);
        this.bitmap = bm;
        float centerX = screenWidth / 2;
        float centerY = screenHeight / 2;
        int maskWidth = maskRadius * 2;
        // The mask square is centered on the screen center: a radius of 300 on a 1080×1920 screen
        // gives (240, 660, 840, 1260).
        float left = centerX - maskRadius;
        float top = centerY - maskRadius;
        maskRect.set(left, top, left + maskWidth, top + maskWidth);
        bitmapWidth = bm.getWidth();
        bitmapHeight = bm.getHeight();
        fitImageToMask();
        setScaleType(ScaleType.MATRIX);
        invalidate();
    }

    /**
     * Sets a starting scale and centers the image on the screen. If the bitmap is no larger than
     * the mask on either axis, the matching ratio (or the larger of the two) plus a 10% margin is
     * used: a 400×300 bitmap under a 600 px mask gives ratios 1.5 and 2, so the scale is 2.2 and
     * the image becomes 880×660. If the bitmap is larger than the mask on both axes and at least
     * as wide as the screen, the larger screen ratio is used: 2000×3000 on a 1080×1920 screen
     * takes 0.64 and becomes 1280×1920. Otherwise the image keeps its size.
     */
    private void fitImageToMask() {
        imageMatrix.reset();
        float fitScreenScaleX = screenWidth / bitmapWidth;
        float fitScreenScaleY = screenHeight / bitmapHeight;
        float fitMaskScaleX = (maskRect.right - maskRect.left) / bitmapWidth;
        float fitMaskScaleY = (maskRect.bottom - maskRect.top) / bitmapHeight;
        float scale = 1.0f;
        // The rect starts at the origin, so scaling it from its top-left matches the matrix's
        // scale about (0, 0).
        imageRect.set(0, 0, bitmapWidth, bitmapHeight);
        float overAdd = 1.1f;
        if (fitMaskScaleX >= 1 && fitMaskScaleY >= 1) {
            // 如果原始的bitmap较小,直接填充mask
            if (fitMaskScaleX >= fitMaskScaleY) {
                scale = fitMaskScaleX * overAdd;
            } else {
                scale = fitMaskScaleY * overAdd;
            }
        } else if (fitMaskScaleX >= 1 && fitMaskScaleY < 1) {
            // bitmap的宽不大于mask的宽
            scale = fitMaskScaleX;
            scale *= overAdd;
        } else if (fitMaskScaleX < 1 && fitMaskScaleY >= 1) {
            // bitmap的高不大于mask的高
            scale = fitMaskScaleY;
            scale *= overAdd;
        } else if (fitScreenScaleX <= 1 && fitMaskScaleY <= 1) {
            // bitmap比屏幕宽且比mask高, 取较大的比例缩放bitmap
            if (fitScreenScaleX >= fitScreenScaleY) {
                scale = fitScreenScaleX;
            } else {
                scale = fitScreenScaleY;
            }
        }
        if (scale != 1.0f) {
            imageMatrix.postScale(scale, scale);
            scaleRectFromTopLeft(imageRect, scale, scale);
        }
        // currentScale restarts at 1, so MAX_SCALE is counted from the fitted size.
        currentScale = 1f;
        // Centers the scaled image on the screen.
        float originX = (screenWidth - (imageRect.right - imageRect.left)) / 2;
        float originY = (screenHeight - (imageRect.bottom - imageRect.top)) / 2;
        imageMatrix.postTranslate(originX, originY);
        offsetRect(imageRect, originX, originY);
    }

    private void scaleAtTopLeft(float scale) {
        imageMatrix.postScale(scale, scale, imageRect.left, imageRect.top);
        scaleRectFromTopLeft(imageRect, scale, scale);
        invalidate();
    }

    private void scaleAt(float scale, float pivotX, float pivotY) {
        imageMatrix.postScale(scale, scale, pivotX, pivotY);
        scaleRectAround(imageRect, scale, scale, pivotX, pivotY);
        invalidate();
    }

    private void scaleRectAround(RectF rect, float sx, float sy, float px, float py) {
        tempMatrix.reset();
        // A separate matrix maps the rect so that imageMatrix is left untouched; mapRect with the
        // same rect as source and destination updates it in place.
        tempMatrix.setScale(sx, sy, px, py);
        tempMatrix.mapRect(rect, rect);
    }

    private void translateBy(float dx, float dy) {
        imageMatrix.postTranslate(dx, dy);
        offsetRect(imageRect, dx, dy);
        invalidate();
    }

    private void scaleRectFromTopLeft(RectF rect, float sx, float sy) {
        float currentWidth = rect.right - rect.left;
        float currentHeight = rect.bottom - rect.top;
        // Keeps the top-left corner fixed.
        rect.set(rect.left, rect.top, currentWidth * sx + rect.left, currentHeight * sy + rect.top);
    }

    private void offsetRect(RectF rect, float dx, float dy) {
        rect.offset(dx, dy);
    }

    public Bitmap getClipBitmap() {
        // Takes the mask's offset inside the image in screen pixels and converts it to bitmap
        // pixels with factor, the number of bitmap pixels per screen pixel. Width alone is enough
        // because scaling is uniform. An 880 px wide image of a 400 px bitmap gives a factor of
        // about 0.4545, so a 140 px offset becomes x = 63 and a 600 px mask becomes a size of 272.
        int x = (int) (maskRect.left - imageRect.left);
        int y = (int) (maskRect.top - imageRect.top);
        float factor = bitmapWidth / (imageRect.right - imageRect.left);
        int clipX = (int) (x * factor);
        int clipY = (int) (y * factor);
        int clipWidth = (int) ((maskRect.right - maskRect.left) * factor);
        int clipHeight = (int) ((maskRect.bottom - maskRect.top) * factor);

        // These locals read the bitmap's actual pixel size and shadow the fields. The crop start
        // is clamped at 0, and its size is cut at the bitmap's edges.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (clipX < 0) {
            clipX = 0;
        }
        if (clipY < 0) {
            clipY = 0;
        }
        if (clipX + clipWidth > bitmapWidth) {
            clipWidth = bitmapWidth - clipX;
        }
        if (clipY + clipHeight > bitmapHeight) {
            clipHeight = bitmapHeight - clipY;
        }
        return Bitmap.createBitmap(bitmap, clipX, clipY, clipWidth, clipHeight);
    }

    private MOVE_DIRECTION getMoveDirection(float dX, float dY) {
        // A zero displacement on either axis yields NONE.
        if (dX < 0) {
            if (dY > 0) {
                return MOVE_DIRECTION.LEFT_BOTTOM;
            } else if (dY < 0) {
                return MOVE_DIRECTION.LEFT_TOP;
            }
        } else if (dX > 0) {
            if (dY < 0) {
                return MOVE_DIRECTION.RIGHT_TOP;
            } else if (dY > 0) {
                return MOVE_DIRECTION.RIGHT_BOTTOM;
            }
        }
        return MOVE_DIRECTION.NONE;
    }
}
