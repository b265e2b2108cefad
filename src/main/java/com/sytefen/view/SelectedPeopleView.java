/*
 * Shows the selected contacts as a horizontal strip of circular avatars that the user can scroll.
 * The list of models is kept in the same order as the child views of an inner horizontal
 * LinearLayout. Adding models appends avatar views that grow in with an overshoot animation, and
 * scrolls so the new avatars come into view. Removing models matches them by phone number, shrinks
 * their views, then deletes views and models together once the animation ends. Tapping an avatar
 * hands its model to the contact fragment, so setContactFragment must be called before any click.
 */
package com.sytefen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sytefen.fragment.ContactFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ContactViewHolder2;
import unnamed.DisplayUtils;
import unnamed.LinkmanModel;

/**
 * <pre>
 * 已选中头像横向列表视图
 * </pre>
 */
public class SelectedPeopleView extends HorizontalScrollView
{
    private Context context;
    private ContactFragment contactFragment;
    private LinearLayout container;
    /**
     * Entry i belongs to container child i, and each add or remove changes both together so a
     * child index can be used to look up its model.
     */
    private List<LinkmanModel> models = new ArrayList<>();
    /**
     * itemSize is 32dp converted to pixels, while itemMargin is a raw 10 pixels.
     */
    private int itemSize;
    private int itemMargin;
    /**
     * Holds only the latest animation; calling end() runs its end listener at once, which finishes
     * any pending removal.
     */
    private ValueAnimator animator;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Ending the animation first applies any pending removal, so the child index found
            // below matches the current models.
            if (animator != null && animator.isRunning())
            {
                animator.end();
            }

            int index = container.indexOfChild(v);
            if (index >= 0)
            {
                contactFragment.clickLinkman(models.get(index));
            }

        }
    };

    public SelectedPeopleView(Context context)
    {
        super(context);
        init(context);
    }

    public SelectedPeopleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public SelectedPeopleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        container = new LinearLayout(context);
        // Both -1 values are MATCH_PARENT.
        addView(container, new ViewGroup.LayoutParams(-1, -1));
        container.setOrientation(LinearLayout.HORIZONTAL);
        itemSize = DisplayUtils.dpToPx(context, 32);
        itemMargin = 10;
    }

    public void setContactFragment(ContactFragment contactFragment)
    {
        this.contactFragment = contactFragment;
    }

    public void addModel(LinkmanModel lm)
    {
        ArrayList<LinkmanModel> models = new ArrayList<>(1);
        models.add(lm);
        addModels(models);
    }

    public void addModels(List<LinkmanModel> models)
    {
        if (animator != null && animator.isRunning())
        {
            animator.end();
        }

        setVisibility(VISIBLE);

        if (getWidth() == 0 || getHeight() == 0)
            requestLayout();

        this.models.addAll(models);
        int count = models.size();
        int start = container.getChildCount();
        int end = start + count;
        for (LinkmanModel lm : models)
        {
            View child = createItemView(lm);
            child.setOnClickListener(itemClickListener);
            container.addView(child, createItemParams());
        }

        // Width needed by the new avatars plus one trailing margin; with itemSize 96 and count 2
        // this is 106 * 2 + 10 = 222.
        int desiredWidth = (itemSize + itemMargin) * count + itemMargin;
        int scrollX = getScrollX();
        // Width of the existing avatars that still lies right of the scroll offset; with start 5
        // and scrollX 100 it is 530 - 100 = 430.
        int displayWidth = (itemSize + itemMargin) * start - scrollX;
        int space = getWidth() - displayWidth;
        if (desiredWidth > space)
        {
            int deltaX = desiredWidth - space;
            // The scroll is capped at the visible width of the existing avatars. With width 600,
            // space is 170, so deltaX is 222 - 170 = 52, which stays under 430.
            if (deltaX > displayWidth)
                deltaX = displayWidth;
            final int scrollDelta = deltaX;
            post(new Runnable() {
                @Override
                public void run()
                {
                    scrollBy(scrollDelta, 0); // after the layout that sizes the new avatars
                }
            });
        }

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Float scale = (Float) animation.getAnimatedValue();
                // start and end are captured when the views are added, so only the new avatars are
                // scaled.
                for (int i = start; i < end; i++)
                {
                    View v = container.getChildAt(i);
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                }
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    public void removeModel(LinkmanModel lm)
    {
        ArrayList<LinkmanModel> models = new ArrayList<>(1);
        models.add(lm);
        removeModels(models);
    }

    public void removeModels(List<LinkmanModel> models)
    {
        if (animator != null && animator.isRunning())
        {
            animator.end();
        }

        // Positions in this.models that will be removed; an input model whose phone matches no
        // entry is skipped.
        final List<Integer> removePos = new ArrayList<>(models.size());
        int totalCount = this.models.size();
        for (LinkmanModel lm : models)
        {
            for (int i = 0; i < totalCount; i++)
            {
                // Models match by phone number, not by reference, and only the first match is
                // taken.
                if (lm.getPhone().equals(this.models.get(i).getPhone()))
                {
                    removePos.add(i);
                    break;
                }
            }
        }

        animator = ValueAnimator.ofFloat(1, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Float scale = (Float) animation.getAnimatedValue();
                for (int pos : removePos)
                {
                    View v = container.getChildAt(pos);
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Sorting the positions in descending order removes higher indices first, so the
                // lower pending positions do not shift; [1, 3] removes 3 and then 1.
                Collections.sort(removePos, new Comparator<Integer>() {

                    @Override
                    public int compare(Integer lhs, Integer rhs)
                    {
                        return rhs - lhs;
                    }

                });
                for (int pos : removePos)
                {
                    container.removeViewAt(pos);
                    // pos is an int, so this calls remove by index, which keeps the model list
                    // aligned with the child just removed.
                    SelectedPeopleView.this.models.remove(pos);
                }
                // The strip hides once it is empty, and addModels makes it visible again.
                if (SelectedPeopleView.this.models.size() == 0)
                {
                    setVisibility(GONE);
                }
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    private SimpleCircleImageView createItemView(LinkmanModel model)
    {
        SimpleCircleImageView mCircleImageView = new SimpleCircleImageView(context);
        ContactViewHolder2.loadAvatar(context, model, mCircleImageView);
        return mCircleImageView;
    }


    private LinearLayout.LayoutParams createItemParams()
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
        // Only a left margin is set, which is why desiredWidth adds one extra margin at the end.
        lp.leftMargin = itemMargin;
        lp.gravity = Gravity.CENTER_VERTICAL;
        return lp;
    }

}
