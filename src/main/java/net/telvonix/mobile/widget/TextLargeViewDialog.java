/*
 * Shows a string in a full-width dialog that closes on any tap. setContentView must come before
 * the window sizing and the view lookups, and one shared listener on the text and its container
 * calls dismiss, while touches outside cancel the dialog.
 */
package net.telvonix.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.telvonix.mobile.R;

/**
 * 放大显示一段文字（名称太长显示不全时）。点击任意处关闭。
 */
public class TextLargeViewDialog extends Dialog {

    public TextLargeViewDialog(Context context, String text) {
        super(context, R.style.magnifyDialogStyle);
        setContentView(R.layout.textlargeviewdialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);

        TextView textView = (TextView) findViewById(R.id.tv_dialog_magnify);
        textView.setText(text);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        textView.setOnClickListener(closeListener);
        findViewById(R.id.rl_dialog_magnify).setOnClickListener(closeListener);
    }
}
