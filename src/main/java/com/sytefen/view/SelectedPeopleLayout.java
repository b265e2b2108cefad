/*
 * Lays out contact avatars in one horizontal row of equal squares and scrolls it with a Scroller
 * to make room for new ones. addModels creates a round avatar for each contact and requests
 * layout. onLayout records the row's total width, and scrollToCount later uses that width to
 * decide whether to scroll and where the next avatar starts. computeScroll moves the scroll
 * forward each frame until the Scroller finishes.
 */
package com.sytefen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.sytefen.HaloApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioPathResolver;
import unnamed.AvatarColors;
import unnamed.BitmapUtils;
import unnamed.DisplayUtils;
import unnamed.LinkmanModel;

/**
 * <pre>
 * 顶部已选中头像列表布局
 * </pre>
 */
public class SelectedPeopleLayout extends ViewGroup
{
    private int itemSize;
    private int layoutWidth;
    private int contentWidth;
    private int itemSpacing;
    private Context context;
    private Scroller scroller;
    private List<LinkmanModel> models = new ArrayList<>();

    public SelectedPeopleLayout(Context context)
    {
        super(context);
        init(context);
    }

    public SelectedPeopleLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public SelectedPeopleLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        itemSize = DisplayUtils.dpToPx(context, 50);
        itemSpacing = 10;
        scroller = new Scroller(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final int count = getChildCount();
        final int parentLeft = getPaddingLeft();
        final int pargentTop = getPaddingTop();

        // Stored for scrollToCount, which measures the free width against it.
        layoutWidth = r - l;
        int childLeft = parentLeft;
        int childTop = pargentTop;
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            // A spacing comes before each visible child, and one more closes the row. Example:
            // itemSize 150, spacing 10, three children and no padding give lefts 10, 170 and 330,
            // and contentWidth 490.
            childLeft += itemSpacing;
            child.layout(childLeft, childTop, childLeft + itemSize, childTop + itemSize);
            childLeft += itemSize;
        }
        contentWidth = childLeft + itemSpacing;
    }

    @Override
    public void computeScroll()
    {
        // Runs while drawing. Until the Scroller finishes, it jumps to the current x and posts
        // another frame.
        if (scroller.computeScrollOffset())
        {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    public void addModels(List<LinkmanModel> models)
    {
        this.models.addAll(models);
        for (LinkmanModel model : models)
        {
            addView(createItemView(model));
        }
        requestLayout();
    }

    /** 为新加入的n个头像腾出位置，返回其起始点 */
    public Point scrollToCount(int count, int duration)
    {
        // Returns the x where the first of count new avatars will sit, together with the vertical
        // centre, and scrolls first if the free width cannot hold them.
        if (count <= 0)
            throw new IllegalArgumentException("count should > 0 !");

        // requestLayout only schedules a pass, so the widths read below still come from the last
        // completed onLayout.
        if (getWidth() == 0 || getHeight() == 0)
            requestLayout();

        int desiredWidth = (itemSize + itemSpacing) * count + itemSpacing;
        int scrollX = getScrollX();
        // Width of content still visible after the current scroll; space is the empty width to its
        // right.
        int displayWidth = contentWidth - scrollX;
        int space = layoutWidth - displayWidth;
        Point point;
        // Nothing is visible, so the first new avatar starts right after one spacing.
        if (space == layoutWidth)
        {
            point = new Point(itemSpacing, getHeight() / 2);
        }
        else if (desiredWidth > space)
        {
            // Scrolls just enough to free desiredWidth, but never more than the visible content.
            // Example: layoutWidth 1000, contentWidth 810, scrollX 0, count 2 and itemSize 150
            // give desiredWidth 330, space 190, deltaX 140 and a returned x of 670.
            int deltaX = desiredWidth - space;
            if (deltaX > displayWidth)
                deltaX = displayWidth;
            scroller.startScroll(scrollX, 0, deltaX, 0, duration);
            invalidate();
            point = new Point(displayWidth - deltaX, getHeight() / 2);
        }
        else
        {
            // There is enough room, so the avatars go after the visible content plus one spacing.
            point = new Point(itemSpacing + displayWidth, getHeight() / 2);
        }
        return point;
    }

    private CircleImageView createItemView(LinkmanModel model)
    {
        CircleImageView mCircleImageView = new CircleImageView(getContext());

        // With no contact photo, the avatar is a coloured circle showing the name's first
        // character, or a blank one when the name is empty. A remote avatar is then loaded over it
        // if a URL is set.
        if (TextUtils.isEmpty(model.getPhotoUri()) || model.getPhotoUri().equals("0"))
        {
            if (model.getName().length() >= 1)
            {
                mCircleImageView.setImageBitmap(null);
                mCircleImageView.setDrawColor(Color.parseColor(AvatarColors.colorForNick(model.getName())));
                mCircleImageView.setDrawText(model.getName().substring(0, 1));
            }
            else
            {
                mCircleImageView.setImageBitmap(null);
                mCircleImageView.setDrawColor(Color.parseColor(AvatarColors.colorForNick("")));
                mCircleImageView.setDrawText(" ");
            }

            if (!TextUtils.isEmpty(model.getAvatarUrl()))
            {
                HaloApplication.getInstance().getImageMagician().setImageDrawable(mCircleImageView, AudioPathResolver.resolve(model.getAvatarUrl()), null);
            }
        }
        else
        {
            // Otherwise the contact's stored photo is loaded by contact id; if the result is null,
            // the view shows no image.
            Bitmap bitmap = BitmapUtils.loadContactPhoto(model.getContactId(), getContext());
            if (bitmap != null)
                mCircleImageView.setImageBitmap(bitmap);
        }

        return mCircleImageView;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        // Children added without params become itemSize squares.
        return new LayoutParams(itemSize, itemSize);
    }

}
