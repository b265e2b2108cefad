/*
 * A TextView that changes its text and background color with a flip. A 200 ms Rotate3dAnimation
 * turns it from 0 to 90 degrees around its center. When that ends, the new text and color are set
 * and a second 200 ms rotation brings it from 90 back to 0, so the change happens while the view
 * is edge-on.
 */
package com.sytefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import unnamed.Rotate3dAnimation;

public class ReversalTextView extends TextView {

    public ReversalTextView(Context context) {
        super(context);
    }

    public ReversalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReversalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextWithBackground(String text, int background) {
        setText(text);
        setBackgroundColor(background);
    }

    public void animateTextChange(final String text, final int background) {
        // The pivot comes from the current size, so the view should already be laid out. At 0x0
        // the pivot is the top-left corner.
        final Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(0, 90, getWidth() / 2, getHeight() / 2,
                310.0f, true);
        rotate3dAnimation.setDuration(200);
        // OvershootInterpolator runs past the target angle before settling on it.
        rotate3dAnimation.setInterpolator(new OvershootInterpolator());
        rotate3dAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished first rotation before the second one starts.
                clearAnimation();
                Rotate3dAnimation showAnimation = new Rotate3dAnimation(90, 0, getWidth() / 2, getHeight() / 2,
                        310.0f, false);
                showAnimation.setDuration(200);
                showAnimation.setInterpolator(new OvershootInterpolator());
                setText(text);
                setBackgroundColor(background);
                startAnimation(showAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(rotate3dAnimation);
    }
}
