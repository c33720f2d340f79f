/*
 * Wraps an Android Dialog built from view_progressdialog: a progress bar, an optional message and
 * an optional single button. Calls must go in this order: constructor, builder, any setters, then
 * show, because builder creates the dialog and the views the setters touch. The setters only fill
 * in text and record the showMsg and showBtn flags. show applies visibility through setLayout just
 * before displaying.
 */
package net.telvonix.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.telvonix.mobile.R;

public class ProgressDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_msg;
    private Button btn_pos ;
    private ImageView dialog_line;
    private ProgressBar progressbar;
    private LinearLayout btnLayout;
    private Display display;
    private boolean showMsg = false;
    private boolean showBtn = false;

    public ProgressDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Read once here; builder uses it to size the dialog width.
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Each call inflates a fresh layout and creates a new Dialog, replacing the earlier fields.
     * The message and button start GONE until setLayout reveals them.
     */
    public ProgressDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_progressdialog, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        progressbar = (ProgressBar) view.findViewById(R.id.progress);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.GONE);
        btnLayout = (LinearLayout)view.findViewById(R.id.btnLayout);
        dialog_line= (ImageView)view.findViewById(R.id.dialog_line);
        
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        btn_pos.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The background layout is then given 85% of the display width with wrapped height; for
        // example, 1080 px yields 918 px.
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
                .getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

   
    public ProgressDialog setMsg(String msg){
        // Only records the flag; the message view stays GONE until show runs setLayout.
        showMsg = true;
        if ("".equals(msg)) {
            txt_msg.setText("");
        } else {
            txt_msg.setText(msg);
        }
        return this;
    }

    public ProgressDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }


    public ProgressDialog showButton(String text,final View.OnClickListener listener) {
        // btnLayout is shown at once, while the button itself stays GONE until show calls
        // setLayout.
        showBtn = true;
        btnLayout.setVisibility(View.VISIBLE);
        // An empty label falls back to a fixed default label.
        if ("".equals(text)) {
            btn_pos.setText("取消");
        } else {
            btn_pos.setText(text);
        }
        // The caller's listener runs first, then the dialog is dismissed. listener is called
        // without a null check, so it must be non-null.
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }



    /**
     * Only ever makes views visible. The flags are never reset, so once set they apply to every
     * later show.
     */
    private void setLayout() {
        if (showMsg){
            txt_msg.setVisibility(View.VISIBLE);
        }

        if (showBtn){
            dialog_line.setVisibility(View.VISIBLE);
            btnLayout.setVisibility(View.VISIBLE);
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

    }

    

    /**
     * setLayout must run before dialog.show so the flags take effect on the first display.
     */
    public void show() {
        setLayout();
        dialog.show();
    }

    public void dismiss()
    {
        dialog.dismiss();
    }
}
