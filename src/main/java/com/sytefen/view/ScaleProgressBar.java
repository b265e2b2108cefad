package com.sytefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sytefen.R;

/**
 * Fills a rectangle in the resource color white from the left edge, as wide as the progress
 * fraction of the view's width and as tall as the view.
 */
public class ScaleProgressBar extends View{

    private static final String TAG = "ScaleProgressBar";

    private Paint paint;
    private float progress;

    public ScaleProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public ScaleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ScaleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, progress 0.25 in a 400px-wide view fills 100px.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }

    public void setProgressPercentage(float percent){
        // Clamps the fraction to 0..1, so 1.4 draws as full and -0.2 as empty.
        if(percent < 0) percent = 0;
        else if (percent > 1) percent = 1;
        progress = percent;
        invalidate();
    }
}
