/*
 * A CircleImageView whose constructors each prepare a fade-in animation and keep it in
 * fadeAnimation.
 */
package com.sytefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

public class UserAvatarImageView extends CircleImageView {

    private AlphaAnimation fadeAnimation;

    public UserAvatarImageView(Context context) {
        super(context);
        init();
    }

    public UserAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserAvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Alpha goes from 0, fully transparent, to 1, fully opaque, over 500 ms; the animation is
        // built here but not started.
        fadeAnimation = new AlphaAnimation(0, 1);
        fadeAnimation.setDuration(500);
    }
}
