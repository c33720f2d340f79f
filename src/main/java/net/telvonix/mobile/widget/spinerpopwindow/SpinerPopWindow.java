/*
 * Shows a string list in a wrap-content popup. The constructor inflates the layout and attaches an
 * inner adapter; refreshData swaps the list and scrolls to an index; a row tap calls the item
 * listener and then dismisses the window. The listener must be set before the first tap, since
 * onItemClick calls it without a check.
 */
package net.telvonix.mobile.widget.spinerpopwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import net.telvonix.mobile.R;

/**
 * 下拉弹出列表（登录用户、查询状态、标题栏菜单）。点击一项后回调监听并关闭。
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private SpinerAdapter mAdapter;
    private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

    /**
     * @param layoutId     弹出窗布局，其中的列表 id 为 listview
     * @param itemLayoutId 列表项布局，文字 id 为 item_text，带图标时图标 id 为 item_image
     * @param icons        每一项的图标，与列表逐项对应；为 null 时不显示图标
     */
    public SpinerPopWindow(Context context, int layoutId, int itemLayoutId, int[] icons) {
        super(context);
        // Inflated with no parent because the popup window itself hosts the view.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 可获得焦点并带背景，点击窗外即关闭
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new SpinerAdapter(context, itemLayoutId, icons);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    /**
     * 换上新的列表，并把列表滚到 selIndex 项。
     */
    public void refreshData(List<String> list, int selIndex) {
        mAdapter.refreshData(list);
        // Applied after the adapter is notified, so the index refers to the new list.
        mListView.setSelection(selIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        mItemSelectListener.onItemClick(view, pos);
        dismiss();
    }

    /**
     * 行视图：一行文字，有图标数组时文字左侧显示对应图标。
     */
    private static class SpinerAdapter extends AbstractSpinerAdapter {

        private int mItemLayoutId;
        /**
         * Read by position, so when not null it must have at least as many entries as the current
         * list.
         */
        private int[] mIcons;

        public SpinerAdapter(Context context, int itemLayoutId, int[] icons) {
            super(context);
            mItemLayoutId = itemLayoutId;
            mIcons = icons;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row looks up its views once and keeps them in a ViewHolder tag; recycled
            // rows reuse the tag and skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(mItemLayoutId, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.item_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(mObjects.get(position));
            // The icon view is touched only when icons were given, so item layouts without
            // item_image work with a null array.
            if (mIcons != null) {
                // Set on every bind, so a recycled row never keeps the previous row's icon.
                holder.icon.setImageResource(mIcons[position]);
            }
            return convertView;
        }

        private static class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }
}
