/*
 * Builds a modal prompt from the custom_dialog layout with a title, a message and up to two
 * buttons, and shows it as soon as it is constructed. Each button passes its click to the listener
 * and then dismisses the dialog.
 */
package com.rennelin.sina;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennelin.sina.update.listener.OnCustomClickLister;

/**
 * 通用提示框, 创建即显示
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, String title, String content, String leftText, String rightText,
                        final OnCustomClickLister listener) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.custom_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_content)).setText(content);
        Button left = (Button) findViewById(R.id.dialog_left);
        Button right = (Button) findViewById(R.id.dialog_right);
        left.setText(leftText);
        right.setText(rightText);
        // TextUtils.isEmpty treats null and "" alike, so passing null for one label gives a
        // one-button dialog whose hidden button's callback can never fire.
        left.setVisibility(TextUtils.isEmpty(leftText) ? View.GONE : View.VISIBLE);
        right.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null, and it runs before dismiss, so inside the
                // callback the dialog is still showing.
                listener.onLeftClick();
                dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClick();
                dismiss();
            }
        });
        // Calling show() at the end of the constructor means callers need not show the dialog
        // themselves.
        show();
    }
}
