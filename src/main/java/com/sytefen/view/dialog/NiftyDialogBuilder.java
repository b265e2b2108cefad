package com.sytefen.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytefen.R;

/**
 * Halo 的确认对话框: 标题, 内容, 确认 (button1) 和取消 (button2) 两个按钮.
 * 按钮在设了文字后才显示; 没设点击回调的按钮点了就关闭对话框.
 */
public class NiftyDialogBuilder extends Dialog {

    private final View parentPanel;
    private final View topPanel;
    private final TextView titleView;
    private final View titleDivider;
    private final View contentPanel;
    private final TextView messageView;
    private final Button confirmButton;
    private final Button cancelButton;

    public NiftyDialogBuilder(Context context) {
        super(context, R.style.dialog_untran);
        setContentView(R.layout.dialog_layout);
        parentPanel = findViewById(R.id.parentPanel);
        topPanel = findViewById(R.id.topPanel);
        titleView = (TextView) findViewById(R.id.alertTitle);
        titleDivider = findViewById(R.id.titleDivider);
        contentPanel = findViewById(R.id.contentPanel);
        messageView = (TextView) findViewById(R.id.message);
        confirmButton = (Button) findViewById(R.id.button1);
        cancelButton = (Button) findViewById(R.id.button2);
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        confirmButton.setOnClickListener(dismiss);
        cancelButton.setOnClickListener(dismiss);
    }

    public static NiftyDialogBuilder getInstance(Context context) {
        return new NiftyDialogBuilder(context);
    }

    public NiftyDialogBuilder withTitle(CharSequence title) {
        topPanel.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public NiftyDialogBuilder withoutTitle() {
        topPanel.setVisibility(View.GONE);
        return this;
    }

    public NiftyDialogBuilder withMessage(CharSequence message) {
        contentPanel.setVisibility(View.VISIBLE);
        messageView.setText(message);
        return this;
    }

    public NiftyDialogBuilder withoutMessage() {
        contentPanel.setVisibility(View.GONE);
        return this;
    }

    public NiftyDialogBuilder withConfirmText(CharSequence text) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(text);
        return this;
    }

    public NiftyDialogBuilder withCancelText(CharSequence text) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
        return this;
    }

    public NiftyDialogBuilder setConfirmClick(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
        return this;
    }

    public NiftyDialogBuilder setCancelClick(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        return this;
    }

    public NiftyDialogBuilder withDialogColor(int color) {
        parentPanel.setBackgroundColor(color);
        return this;
    }

    public NiftyDialogBuilder withTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public NiftyDialogBuilder withDividerColor(int color) {
        titleDivider.setBackgroundColor(color);
        return this;
    }

    public NiftyDialogBuilder withMessageColor(int color) {
        messageView.setTextColor(color);
        return this;
    }
}
