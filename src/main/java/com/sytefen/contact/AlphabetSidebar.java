package com.sytefen.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sytefen.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;

/**
 * 联系人页右侧的字母索引条: 竖排画出各个索引, 手指按到或滑到哪一格就回调那一格的序号.
 */
public class AlphabetSidebar extends View {

    public interface AlphabetScrollListener {
        void onLetterSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int highlightColor;
    private List<String> letters = new ArrayList<String>();
    private AlphabetScrollListener listener;
    private int selected = -1;

    public AlphabetSidebar(Context context) {
        this(context, null);
    }

    public AlphabetSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DisplayUtils.dpToPx(context, 11));
        highlightColor = context.getResources().getColor(R.color.subsidebar_highlight);
    }

    public void setSideBarLetters(List<String> letters) {
        this.letters = letters == null ? new ArrayList<String>() : letters;
        selected = -1;
        invalidate();
    }

    public void setAlphabetScrollListener(AlphabetScrollListener listener) {
        this.listener = listener;
    }

    /** 高亮列表当前位置所在的索引 (不回调). */
    public void selectLetter(String letter) {
        int index = letters.indexOf(letter);
        if (index != selected) {
            selected = index;
            invalidate();
        }
    }

    /** 纵坐标 y 落在第几格; 在条外时取最近的一格. */
    static int indexAt(float y, int height, int count) {
        int index = (int) (y / height * count);
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = indexAt(event.getY(), getHeight(), letters.size());
                if (index != selected) {
                    selected = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterSelected(index);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLetters(this, canvas, paint, letters, selected, highlightColor);
    }

    /** 把 letters 竖排平分画在 view 的高度里, 第 selected 个用高亮色. */
    static void drawLetters(View view, Canvas canvas, Paint paint, List<String> letters, int selected, int highlightColor) {
        int count = letters.size();
        float cell = count == 0 ? 0 : (float) view.getHeight() / count;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? highlightColor : Color.WHITE);
            canvas.drawText(letters.get(i), view.getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }
}
