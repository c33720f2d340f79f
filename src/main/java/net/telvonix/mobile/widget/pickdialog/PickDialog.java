/*
 * Builds a titled list dialog whose rows and two buttons all report to one PickDialogListener.
 * Rows come from initListViewData, which both sets the adapter and stores the list the click
 * handlers read, so it must be called before any row can be clicked. Row clicks and both buttons
 * call the listener and then dismiss; Back or an outside touch goes through cancel, and only that
 * path reaches onCancel.
 */
package net.telvonix.mobile.widget.pickdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.telvonix.mobile.R;

/**
 * 带标题的列表选择对话框。点击一项即回调并关闭；左右按钮回调后关闭。
 */
public class PickDialog extends Dialog {

    private PickDialogListener mListener;
    private ListView mListView;
    private List<String> mItems;

    public PickDialog(Context context, String title, PickDialogListener listener) {
        super(context, R.style.blend_theme_dialog);
        // Every handler calls the listener without a null check, so a non-null listener is
        // required.
        mListener = listener;
        setContentView(R.layout.v2_dialog_base);

        TextView titleTv = (TextView) findViewById(R.id.blend_dialog_title);
        titleTv.setText(title);
        mListView = (ListView) findViewById(R.id.listView);
        Button leftBtn = (Button) findViewById(R.id.blend_dialog_cancle_btn);
        Button rightBtn = (Button) findViewById(R.id.blend_dialog_nextview);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mItems, the same list the adapter shows, so the text passed
                // matches the tapped row.
                mListener.onListItemClick(position, mItems.get(position));
                dismiss();
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onListItemLongClick(position, mItems.get(position));
                // Returning true consumes the long press, so no click follows and the dialog stays
                // open.
                return true;
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLeftBtnClick();
                dismiss();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onRightBtnClick();
                dismiss();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only cancel reaches this listener; the dismiss() calls after row and button
                // clicks do not, so onCancel never follows those callbacks.
                mListener.onCancel();
            }
        });
    }

    /**
     * 显示这些选项。可在 show() 之后调用。
     */
    public void initListViewData(List<String> items) {
        mItems = items;
        mListView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.blend_dialog_list_item,
                R.id.blend_dialog_list_item_textview, items));
    }
}
