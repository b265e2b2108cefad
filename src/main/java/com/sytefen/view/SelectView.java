/*
 * Shows a group's contacts as a fan of avatars that rises from an anchor rectangle and folds back
 * into it. bindHolder and setContactFragment must be called before expand or collapse, because
 * both read the anchor, group model, holder and fragment. expand builds one item per contact,
 * slides the items up while fading the background in, then rotates them open and scales in the
 * confirm button. collapse runs when that button is tapped: it reverses these steps, removes the
 * items, hides this view and lets the holder's photo group expand.
 */
package com.sytefen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sytefen.R;
import com.sytefen.fragment.ContactFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupModel;
import unnamed.DisplayUtils;
import unnamed.GroupViewHolder;
import unnamed.LinkmanModel;

/**
 * <pre>
 * 头像多选视图
 * </pre>
 */
public class SelectView extends RelativeLayout
{
    private View bgView;
    private View okView;
    private View okImageView;
    /**
     * Rectangle of the tapped group; its left sets the items' left margin, and its top is where
     * items start on expand and return to on collapse.
     */
    private Rect anchorRect;
    private GroupViewHolder holder;
    private GroupModel dataSource;
    private ContactFragment contactFragment;
    /**
     * Top margin the items reach after rising; expand stores it so collapse can animate back from
     * the same value.
     */
    private int expandedTop;
    /**
     * Items currently shown, in contact order; each item's index sets its rotation angle in
     * animateScale.
     */
    private List<SelectViewItem> items = new ArrayList<>();

    public SelectView(Context context)
    {
        super(context);
        init(context);
    }

    public SelectView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public SelectView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.select_view_layout, this);
        findViews();
        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                confirm();
            }
        });
    }

    private void findViews()
    {
        okView = findViewById(R.id.select_view_layout_ok);
        bgView = findViewById(R.id.select_view_layout_bg);
        okImageView = findViewById(R.id.select_view_layout_ok_img);
    }

    public void bindHolder(GroupViewHolder holder, Rect rect)
    {
        this.holder = holder;
        dataSource = holder.getGroupModel();
        anchorRect = rect;
    }

    public void setContactFragment(ContactFragment contactFragment)
    {
        this.contactFragment = contactFragment;
    }

    public void confirm()
    {
        collapse();
    }

    public void expand()
    {
        removeItems();
        setVisibility(VISIBLE);

        final int paddingLeft = anchorRect.left;
        final int paddingRight = 50;
        final int itemSize = DisplayUtils.dpToPx(getContext(), 45);
        final int titleBarHeight = DisplayUtils.dpToPx(getContext(), 50);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final int height = dm.heightPixels;
        final int width = dm.widthPixels;
        // Distance from an item's top to its rotation pivot. Example: width 1080, anchor left 100
        // and itemSize 135 give 1080 - 100 - 50 - 135 = 795.
        final int radius = width - paddingLeft - paddingRight - itemSize;
        // Centres a fan of height 2 * radius + itemSize vertically, then shifts it down by the
        // title bar. With height 1920, radius 795, itemSize 135 and title bar 150: (1920 - 1590 -
        // 135) / 2 + 150 = 247.
        expandedTop = (height - radius * 2 - itemSize) / 2 + titleBarHeight;

        // One LayoutParams object, placed at the anchor's left and top, is passed to every item
        // added below.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.leftMargin = paddingLeft;
        lp.topMargin = anchorRect.top;

        List<LinkmanModel> models = dataSource.getModels();
        final int count = models.size();
        for (int i = 0; i < count; i++)
        {
            SelectViewItem svi = new SelectViewItem(getContext());
            svi.setLinkmanModel(models.get(i));
            // Sets the pivot at the item's horizontal centre, radius pixels below its top, so
            // every item rotates around the same point and the items spread along an arc.
            svi.setPivotX(itemSize / 2);
            svi.setPivotY(radius);
            addView(svi, lp);
            items.add(svi);
        }

        // The steps are chained: first the rise and fade-in, then the fan opens with the confirm
        // button, and only then are names, checks and the confirm image shown.
        animateTop(anchorRect.top, expandedTop, computeDuration(Math.abs(expandedTop - anchorRect.top)), true, new AnimationEndListener() {
            @Override
            public void onEnd(Animator animator)
            {
                okView.setVisibility(VISIBLE);
                animateScale(0, 1, 450, new AnimationEndListener() {
                    @Override
                    public void onEnd(Animator animator)
                    {
                        for (SelectViewItem svi : items)
                        {
                            svi.setNameVisible(true);
                            svi.setCheckVisible(true);
                        }
                        okImageView.setVisibility(VISIBLE);
                    }
                });
            }
        });
    }

    public void collapse()
    {
        for (SelectViewItem svi : items)
        {
            svi.setNameVisible(false);
            svi.setCheckVisible(false);
        }
        okImageView.setVisibility(GONE);
        animateScale(1, 0, 450, new AnimationEndListener() {
            @Override
            public void onEnd(Animator animator)
            {
                okView.setVisibility(GONE);
                animateTop(expandedTop, anchorRect.top, computeDuration(Math.abs(expandedTop - anchorRect.top)), false, new AnimationEndListener() {
                    @Override
                    public void onEnd(Animator animator)
                    {
                        // Items are removed only after the descent ends, so they stay visible
                        // while they move back to the anchor.
                        removeItems();
                        setVisibility(GONE);
                        // After the holder's photo group finishes its expand animation, the
                        // fragment's adapter is told to rebind its rows.
                        holder.getPhotoGroup().animateExpand(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                contactFragment.getAdapter().notifyDataSetChanged();
                            }

                        });
                    }
                });
            }
        });
    }

    private void removeItems()
    {
        for (View v : items)
        {
            removeView(v);
        }
        items.clear();
    }

    /**
     * Moves every item's top margin from start to end, and fades the background with it; show
     * picks fade-in or fade-out.
     */
    private void animateTop(int start, int end, int duration, final boolean show, final AnimationEndListener listener)
    {
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Integer v = (Integer) animation.getAnimatedValue();
                // Alpha is the fraction of the distance already covered. Example: start 400, end
                // 200 and value 300 give 0.5; when show is false the alpha is 1 minus that.
                if (show)
                    bgView.setAlpha(Math.abs((float) (v - start) / (end - start)));
                else
                    bgView.setAlpha(1 - Math.abs((float) (v - start) / (end - start)));

                for (SelectViewItem tmp : items)
                {
                    LayoutParams lp = (LayoutParams) tmp.getLayoutParams();
                    lp.topMargin = v;
                    tmp.setLayoutParams(lp);
                }
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                listener.onEnd(animation);
            }
        });
        va.start();
    }

    private void animateScale(float start, float end, int duration, final AnimationEndListener listener)
    {
        ValueAnimator va = ValueAnimator.ofFloat(start, end);
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Float v = (Float) animation.getAnimatedValue();
                // Item i rotates by i * 20 * v degrees, so at v = 1 item 3 sits at 60 degrees. The
                // loop stops before index 0, so that item keeps zero rotation.
                for (int i = items.size() - 1; i > 0; i--)
                {
                    items.get(i).setRotation(i * 20 * v);
                }
                okView.setScaleX(v);
                okView.setScaleY(v);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                listener.onEnd(animation);
            }
        });
        va.start();
    }

    /**
     * Maps travel distance in pixels to a duration in milliseconds: 100 gives 80, 250 gives 250,
     * 400 gives 350.
     */
    private int computeDuration(int dis)
    {
        if (dis <= 100)
            return 80;
        if (dis <= 300)
            return 250;
        return 350;
    }

    interface AnimationEndListener
    {
        void onEnd(Animator animator);
    }

}
