/*
 * Lets its content be dragged downward; on release the content either springs back or slides off
 * and the view hides itself, depending on a distance threshold. onInterceptTouchEvent takes a
 * gesture from the children only when it moves mostly downward. onTouchEvent then moves the
 * content through a negative scrollY and starts a Scroller on release. computeScroll advances that
 * Scroller while drawing; when a dismiss finishes, it hides the view, resets the scroll and calls
 * onDismiss. A DragListener can veto interception and is told of each drag step and of the
 * dismissal.
 */
package com.sytefen.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import unnamed.Logger;

public class DragDownLayout extends FrameLayout {
    /**
     * The downward drag distance in pixels, measured at release, that decides between dismissing
     * and springing back.
     */
    private static final int DEFAULT_DRAG_THRESHOLD = 160;
    private static final int STATE_DISMISS = 0;
    private static final int STATE_SHOWN = 1;

    private int dragThreshold = DEFAULT_DRAG_THRESHOLD;

    private float downX;
    private float downY;
    private float lastY;
    private int touchSlop;
    /**
     * The sum of the downward steps in the current drag, kept at zero or above so the content
     * cannot be pushed above its resting place.
     */
    private int totalDrag;

    private DragListener listener;
    /**
     * Set when a release starts a settle animation, so a second release cannot start another;
     * computeScroll clears it.
     */
    private boolean settling;
    private Scroller scroller;
    private int state = STATE_SHOWN;

    public DragDownLayout(Context context) {
        super(context);
        init(context);
    }

    public DragDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragDownLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        final float x = ev.getX();
        final float y = ev.getY();
        boolean intercept = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // lastY is seeded here too because, once a child has taken ACTION_DOWN,
                // onTouchEvent first sees the intercepted ACTION_MOVE and needs this baseline for
                // its first step.
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = x - downX;
                final float dy = y - downY;
                // Intercepts only a mostly downward move past the touch slop. With a slop of 16,
                // dx = 5 and dy = 20 intercepts, while dy = 20 with dx = −25, or any upward move,
                // does not.
                if (dy > Math.abs(dx) && dy >= touchSlop) {
                    intercept = true;
                }
                if (listener != null) {
                    // The listener's veto overrides the gesture test.
                    if (listener.shouldBlockDrag()) {
                        intercept = false;
                    }
                }
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                totalDrag = 0;
                state = STATE_SHOWN;
                downY = y;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The step since the previous event, truncated to whole pixels.
                int dy = (int) (y - lastY);
                lastY = y;
                if (dy < 0) {
                    // Clamps an upward step so totalDrag stops at zero: with totalDrag 30 and a
                    // step of −50, the step becomes −30 and totalDrag ends at 0.
                    if (totalDrag + dy < 0) {
                        dy = -totalDrag;
                    }
                }
                totalDrag += dy;
                // Negating the step makes scrollY negative as the finger moves down, which draws
                // the content lower.
                scrollBy(0, -dy);
                if (listener != null) {
                    listener.onDrag(getScrollY(), dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!settling) {
                    int scrollY = getScrollY();
                    if (scrollY != 0) {
                        int duration = 500;
                        // -scrollY is the dragged distance. Below the threshold the content
                        // scrolls back to 0 in 500 ms. Otherwise it scrolls to −height, taking
                        // half the remaining pixels as milliseconds, and the state is marked for
                        // dismissal: height 1000 and scrollY −300 give a −700 px scroll over 350
                        // ms.
                        if (-scrollY < dragThreshold) {
                            int dy2 = -scrollY;
                            scroller.startScroll(0, scrollY, 0, dy2, duration);
                        } else {
                            Logger.logDebug("DragDownLayout", "startScroll:" + scrollY);
                            int dy2 = -getHeight() - scrollY;
                            scroller.startScroll(0, scrollY, 0, dy2, (getHeight() + scrollY) / 2);
                            state = STATE_DISMISS;
                        }
                        settling = true;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A cancel or outside event springs back in 300 ms and never dismisses.
                if (getScrollY() != 0) {
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
                    invalidate();
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        settling = false;
        // While the Scroller runs, each frame applies its position and requests another frame.
        // Once it is done and a dismiss is pending, the view is hidden, and scrollTo(0, 0) makes
        // the next showing start unshifted.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (state == STATE_DISMISS) {
            Logger.logDebug("DragDownLayout","computeScroll");
            state = STATE_SHOWN;
            totalDrag = 0;
            setVisibility(View.GONE);
            scrollTo(0, 0);
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    private void setDragThreshold(int threshold) {
        this.dragThreshold = threshold;
    }

    public void setOnDragListener(DragListener listener) {
        this.listener = listener;
    }

    public interface DragListener {
        /**
         * scrollY is negative while the content is dragged down; dy is the clamped step just
         * applied.
         */
        void onDrag(int scrollY, int dy);

        /**
         * Checked on each move before intercepting; returning true leaves the gesture to the
         * children.
         */
        boolean shouldBlockDrag();

        void onDismiss();
    }
}
