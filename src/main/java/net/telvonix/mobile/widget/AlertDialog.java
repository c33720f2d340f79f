/*
 * Wraps a Dialog built from view_alertdialog and exposes chainable setters. builder() inflates the
 * layout, hides every optional view and sizes the card to 85% of the screen width (612 px on a 720
 * px screen). setTitle, setMsg and the button setters fill in views and raise flags. show() turns
 * those flags into visibility and button backgrounds, then displays the dialog.
 */
package net.telvonix.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telvonix.mobile.R;
import net.telvonix.mobile.util.SharePreferenceUtil;

/**
 * Builder-style alert dialog with a title, a message and up to two buttons. Call builder() first,
 * because every other method uses the views and the Dialog it creates.
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_title;
    private TextView txt_msg;
    private CheckBox hint_check;
    private Button btn_neg;
    private Button btn_pos;
    private ImageView img_line;
    private Display display;
    /**
     * These flags only record what a setter asked for. setLayout reads them in show(), so
     * visibility is decided once, at display time.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public AlertDialog(Context context) {
        this.context = context;
        // Only the context and display are kept here; the views and the Dialog do not exist until
        // builder() runs.
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The display is kept for its width, which builder() reads to size the dialog.
        display = windowManager.getDefaultDisplay();
    }

    public AlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_alertdialog, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        // Every optional view starts hidden, so only what the setters request appears after
        // setLayout.
        txt_title.setVisibility(View.GONE);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.GONE);
        hint_check = (CheckBox) view.findViewById(R.id.hint_check);
        hint_check.setVisibility(View.GONE);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_neg.setVisibility(View.GONE);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        btn_pos.setVisibility(View.GONE);
        img_line = (ImageView) view.findViewById(R.id.img_line);
        img_line.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
                .getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        // Calling setTitle again replaces the text. The flag is never cleared, so a title once set
        // stays visible.
        showTitle = true;
        txt_title.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        showMsg = true;
        txt_msg.setText(msg);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        // Passed straight to the Dialog; false keeps Back from closing it.
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Shows the "不再提示" box. Ticking it stores "hintShow" in the setting preferences, which the
     * callers read to skip this prompt next time.
     */
    public AlertDialog setHintVisible(boolean visible) {
        // The listener saves on every change of the tick, so unticking the box again stores false
        // under "hintShow".
        hint_check.setVisibility(visible ? View.VISIBLE : View.GONE);
        hint_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new SharePreferenceUtil(context, "setting_preference_name").setBoolean("hintShow", isChecked);
            }
        });
        return this;
    }

    /**
     * A click runs the listener, if any, and then dismisses the dialog.
     */
    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        btn_pos.setText(text);
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // The listener runs while the dialog is still showing. The dialog then closes,
                // whatever the listener did.
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * A click runs the listener, if any, and then dismisses the dialog.
     */
    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        btn_neg.setText(text);
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Applies what the setters recorded. With no button set, a single "确定" button closes the
     * dialog; with both, they sit side by side split by a line.
     */
    private void setLayout() {
        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }
        if (showMsg) {
            txt_msg.setVisibility(View.VISIBLE);
        }

        // Exactly one of the four checks below matches, since they cover each combination of the
        // two button flags once. Here no button was requested, so the positive button is shown
        // alone, labelled "确定", with the single-button background and a click that only closes the
        // dialog.
        if (!showPosBtn && !showNegBtn) {
            btn_pos.setText("确定");
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
            btn_pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // With two buttons, the negative one takes the left selector and the positive one the
        // right, with img_line shown between them.
        if (showPosBtn && showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
            img_line.setVisibility(View.VISIBLE);
        }

        // A single requested button gets the single-button background, whichever side it is on.
        if (showPosBtn && !showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        if (!showPosBtn && showNegBtn) {
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    public void show() {
        // setLayout must run before dialog.show() so that the flags reach the views before the
        // dialog first draws.
        setLayout();
        dialog.show();
    }
}
