/*
 * A WebView subclass with no behavior of its own; each constructor only passes its arguments on to
 * WebView.
 */
package com.sytefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class GifWebview extends WebView {
    public GifWebview(Context context) {
        super(context);
    }

    public GifWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
