/*
 * Hosts an ImageSelectDialogs view as the whole content of a themed dialog that sits at the bottom
 * of the screen, full width and only as tall as its content, and passes item-click listeners
 * straight to that view.
 */
package com.sytefen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.sytefen.R;

import unnamed.ImageSelectDialogs;

public class ImageSelectDialog extends Dialog {
    private ImageSelectDialogs imageList;

    public ImageSelectDialog(Context context) {
        super(context, R.style.ImageSelectDialogTheme);
        imageList = new ImageSelectDialogs(context);
        setContentView(imageList);
        // The window attributes are read, changed and written back after setContentView, so the
        // bottom gravity and size apply to the dialog window itself.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    public void setItemClickListener(ImageSelectDialogs.ImageSelectListener listener) {
        imageList.setOnItemClickListener(listener);
    }
}
