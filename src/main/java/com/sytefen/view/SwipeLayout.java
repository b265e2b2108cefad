/*
 * Slides the second child horizontally over the layout, driven by touch or by the open and close
 * methods. onInterceptTouchEvent claims a mostly horizontal drag past the touch slop, onTouchEvent
 * then moves the child by each finger delta within -firstSwipeSize and 0, and on release it
 * animates the child to a resting position. Finished animations report through SwipeListener.
 * Touch handling and the open and close methods do nothing until setCanDrag(true).
 */
package com.sytefen.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    /**
     * Translation when the gesture began; a short swipe animates back to it.
     */
    private float startTranslation;
    /**
     * Running translation during a drag, seeded from the child's translation on each intercepted
     * ACTION_DOWN.
     */
    private float currentTranslation;
    private float firstSwipeSize;

    private float downX;
    private float downY;
    private float lastX;
    private int touchSlop;

    private boolean canDrag;

    private ObjectAnimator animator;
    private boolean opened;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag) {
            return false;
        }

        int action = ev.getActionMasked();
        boolean handle = false;
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                downY = y;
                startTranslation = currentTranslation = getChildAt(1).getTranslationX();
                // Ending an ObjectAnimator jumps the child to its final value and fires
                // onAnimationEnd, so the listener still reports the state that animation was
                // heading to.
                if (animator != null && animator.isRunning()) {
                    animator.end();
                    handle = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A rightward drag while already closed, at translation 0 or more, is left to the
                // children.
                if(currentTranslation>=0
                        && x>downX) {//touch to scroll right
                    handle = false;
                } else {
                    float dx = Math.abs(x - downX);
                    float dy = Math.abs(y - downY);
                    // Claims the gesture only when horizontal travel beats vertical travel and
                    // reaches the touch slop, unless it is a leftward drag with the child already
                    // at or past -getWidth(), the position openFully uses.
                    if (dx > dy && dx >= touchSlop) {
                        if(currentTranslation<=-getWidth()
                                && x<downX) {
                            handle = false;
                        } else {
                            handle = true;
                        }
                    } else {
                        handle = false;
                    }
                }
                break;
        }
        return handle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag) {
            return false;
        }

        int action = ev.getActionMasked();
        boolean handle = true;
        float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                downX = x;
                startTranslation = getChildAt(1).getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                lastX = x;

                // Adds the delta since the previous move, not since ACTION_DOWN, then clamps: with
                // firstSwipeSize 200, a drag to -250 stops at -200, and a drag past 0 stops at 0.
                currentTranslation += dx;

                if(currentTranslation < -firstSwipeSize) {
                    currentTranslation = -firstSwipeSize;
                } else if (currentTranslation > 0) {
                    currentTranslation = 0;
                }
                View v = getChildAt(1);
                v.setTranslationX(currentTranslation);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release compares the total travel from downX with 15 percent of the width: on a
                // 400 px layout, an 80 px left swipe animates to -firstSwipeSize and a 40 px one
                // returns to startTranslation; if x equals downX, no animation starts.
                float maxMove = getWidth()*0.15f;
                if (x < downX) {//swipe left, restore or hidden
                    if ((downX - x) > maxMove) {
                        animateTo(-firstSwipeSize);
                    } else {
                        animateTo(startTranslation);
                    }
                } else if(x>downX){//swipe right, restore or closed
                    if ((x - downX) > maxMove) {
                        animateTo(0);
                    } else {
                        animateTo(startTranslation);
                    }
                }
                break;
        }

        return handle;
    }

    public void openFully() {
        if(canDrag) {
            // Targets the full width, beyond the -firstSwipeSize limit that dragging keeps.
            animateTo(-getWidth());
        }
    }

    public void openFirstSwipe() {
        if(canDrag) {
            animateTo(-firstSwipeSize);
        }
    }

    public void close() {
        if(canDrag) {
            animateTo(0);
        }
    }

    public void resetTranslation() {
        if (canDrag) {
            getChildAt(1).setTranslationX(0);
        }
    }

    /**
     * Each call replaces animator with a new 300 ms animation of the child's translationX. opened
     * is set when it starts, so isOpen follows the target, and any non-zero target counts as open.
     */
    public void animateTo(float to) {
        animator = ObjectAnimator.ofFloat(getChildAt(1), "translationX", to);
        animator.setDuration(300);
        animator.addListener(animatorListener);
        animator.start();
        opened = to != 0;
    }

    public boolean isOpen() {
        return opened;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setFirstSwipeSize(float firstSwipeSize) {
        this.firstSwipeSize = firstSwipeSize;
    }

    private SwipeListener swipeListener;

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public interface SwipeListener {
        public void onOpened();
        public void onClosed();
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Decides by the child's final position, so an animation that ends at 0 counts as
            // closed wherever it started.
            if (swipeListener != null) {
                if (getChildAt(1).getTranslationX() == 0) {
                    swipeListener.onClosed();
                } else {
                    swipeListener.onOpened();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
}
