/*
 * Shows the contacts of a GroupModel as a row of circular avatars that overlap, each one
 * overlapOffset pixels to the right of the one before, with later avatars drawn on top. onMeasure
 * and onLayout size every child as an itemSize square, whatever its layout params say, and never
 * measure the children. animateExpand first stacks every avatar after the first at the left edge,
 * then slides each back out to its row position. animateCollapse slides them back by the same
 * amounts and hides the group. Both animations last 30 ms per child and move each child by the
 * change in fraction since the last frame.
 */
package com.sytefen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.GroupModel;
import unnamed.ContactViewHolder2;
import unnamed.DisplayUtils;
import unnamed.LinkmanModel;

public class LatelymanGroup extends ViewGroup {

    private Context context;
    /**
     * The horizontal step between the left edges of neighbouring avatars, DisplayUtils.dpToPx of
     * 7.
     */
    private int overlapOffset;
    /**
     * The side of every avatar square in pixels, DisplayUtils.dpToPx of 50; used for both
     * measuring and layout.
     */
    private int itemSize;
    private GroupModel model;

    public LatelymanGroup(Context context) {
        super(context);
        init(context);
    }

    public LatelymanGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LatelymanGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        overlapOffset = DisplayUtils.dpToPx(context, 7);
        itemSize = DisplayUtils.dpToPx(context, 50);
    }

    /**
     * Replaces all avatars with one per LinkmanModel, in list order, so the last entry ends up on
     * top. model and its list must be non-null. onMeasure and onLayout never read the 50 by 50
     * params given here.
     */
    public void setMultiLinkmanModel(GroupModel model) {
        this.model = model;
        removeAllViews();
        for (LinkmanModel lm : model.getModels()) {
            SimpleCircleImageView circleImageView = createAvatarView(lm);
            addView(circleImageView, new ViewGroup.LayoutParams(50, 50));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = 0;
        int desiredHeight = 0;
        final int count = getChildCount();
        if (count > 0) {
            int childHeight = itemSize;
            desiredHeight = childHeight;
            // The row's width is one full avatar plus one step for each avatar after it. For
            // example, with itemSize 100 and overlapOffset 14, four children give 100 + 3 * 14 =
            // 142. With no children, both sizes are 0. Padding is not added.
            desiredWidth = itemSize + (count - 1) * overlapOffset;
        }
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int count = getChildCount();
        // Starts at paddingLeft. GONE children are skipped and do not use up a step, so the
        // visible ones stay evenly spaced.
        int childLeft = paddingLeft;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() != GONE) {
                int cWidth = itemSize;
                int cHeight = itemSize;
                v.layout(childLeft, paddingTop, childLeft + cWidth, cHeight + paddingTop);
                childLeft += overlapOffset;
            }
        }
    }

    private SimpleCircleImageView createAvatarView(LinkmanModel model) {
        SimpleCircleImageView mCircleImageView = new SimpleCircleImageView(context);
        ContactViewHolder2.loadAvatar(context, model, mCircleImageView);
        return mCircleImageView;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Used when a child is added without params, so it matches the fixed avatar size.
        return new LayoutParams(itemSize, itemSize);
    }

    public void animateExpand(Animator.AnimatorListener listener) {
        final int count = getChildCount();
        // Moves children 1..n-1 to left 0, so the expansion always starts from a stack, whatever
        // state the group was in.
        resetChildPositions();
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        // For example, 5 avatars take 150 ms. With no children the duration is 0.
        va.setDuration(count * 30);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float lastFraction = 0.0f;

            public void onAnimationUpdate(ValueAnimator animation) {
                float v = ((Float) animation.getAnimatedValue()).floatValue();
                // offsetLeftAndRight shifts by a relative amount, so only the change since the
                // previous frame is applied. Child i moves a total of about i * overlapOffset, and
                // child 0 never moves.
                float delta = v - lastFraction;
                lastFraction = v;
                for (int i = 1; i < count; i++) {
                    // Adding 0.5f before the int cast rounds each frame's step. The rounded steps
                    // can add up to slightly more or less than i * overlapOffset.
                    getChildAt(i).offsetLeftAndRight((int) (((overlapOffset * i) * delta) + 0.5f));
                }
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            public void onAnimationEnd(Animator animation) {
                // A fresh layout puts every child back at its exact row position, which removes
                // any drift from the per-frame rounding.
                requestLayout();
                setEnabled(true);
            }
        });
        if (listener != null) {
            va.addListener(listener);
        }
        va.start();
    }

    public void animateCollapse(Animator.AnimatorListener listener) {
        final int count = getChildCount();
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.setDuration((long) (count * 30));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float lastFraction = 0.0f;

            public void onAnimationUpdate(ValueAnimator animation) {
                float v = ((Float) animation.getAnimatedValue()).floatValue();
                float delta = v - lastFraction;
                lastFraction = v;
                for (int i = 1; i < count; i++) {
                    // Mirrors animateExpand with negative steps, so it expects the children to
                    // start at their laid-out positions and ends with them stacked near child 0.
                    getChildAt(i).offsetLeftAndRight(-((int) (((overlapOffset * i) * delta) + 0.5f)));
                }
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // Once the slide has finished, the whole group is hidden. animateExpand makes it
                // visible again when it starts.
                setVisibility(INVISIBLE);
            }
        });
        va.addListener(listener);
        va.start();
    }

    private void resetChildPositions() {
        int count = getChildCount();
        int top = getPaddingTop();
        int bottom = top + itemSize;
        // Skips child 0 and places the others at x 0 rather than at paddingLeft, with the top kept
        // at paddingTop.
        for (int i = 1; i < count; i++) {
            getChildAt(i).layout(0, top, itemSize, bottom);
        }
    }
}
