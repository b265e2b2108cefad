package com.sytefen.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sytefen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.DisplayUtils;

/**
 * 字母索引条旁的二级索引: 显示当前字母下的各个索引, 手指按到一格时回调它在联系人列表中的位置.
 */
public class SubSidebar extends View {

    public interface SubSidebarScrollListener {
        void onSubSidebarScroll(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int highlightColor;
    private List<String> subLetters = new ArrayList<String>();
    private Map<String, Integer> indexMap;
    private SubSidebarScrollListener listener;
    private int selected = -1;

    public SubSidebar(Context context) {
        this(context, null);
    }

    public SubSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DisplayUtils.dpToPx(context, 11));
        highlightColor = context.getResources().getColor(R.color.subsidebar_highlight);
        setBackgroundResource(R.drawable.sub_side_bar_bg);
    }

    public void setSubLetters(List<String> subLetters) {
        this.subLetters = subLetters == null ? new ArrayList<String>() : subLetters;
        selected = -1;
        invalidate();
    }

    public void setSubSideBarIndexMap(Map<String, Integer> indexMap) {
        this.indexMap = indexMap;
    }

    public void setSubSidebarScrollListener(SubSidebarScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (subLetters.isEmpty()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int index = AlphabetSidebar.indexAt(event.getY(), getHeight(), subLetters.size());
            if (index != selected) {
                selected = index;
                invalidate();
                Integer position = indexMap == null ? null : indexMap.get(subLetters.get(index));
                if (position != null && listener != null) {
                    listener.onSubSidebarScroll(position);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AlphabetSidebar.drawLetters(this, canvas, paint, subLetters, selected, highlightColor);
    }
}
