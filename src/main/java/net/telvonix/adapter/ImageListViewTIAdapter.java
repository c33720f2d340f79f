/*
 * Binds a list of check-item beans to rows of the given layout for a ListView. getView reuses rows
 * through a ViewCache kept as the row's tag. It fills the name, device, status and check time from
 * the bean at that position, and shows a check box after setShowCheckBox(true). setType switches
 * canCheck between batch execute and batch cancel, and getView uses canCheck to enable each box.
 * setDataList only swaps the list reference, so the list redraws only after notifyDataSetChanged.
 */
package net.telvonix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.util.DateFormatTools;

/**
 * Supplies the check-item rows of one region. Each row shows the item name, its device, its
 * status with colour and a done or undone icon, and the check time split across hm_textview and
 * sx_textview. In batch mode every row also shows a check box.
 */
public class ImageListViewTIAdapter extends BaseAdapter {

    /** 批量执行 */
    private static final int TYPE_EXECUTE = 0;
    /** 批量取消 */
    private static final int TYPE_CANCEL = 1;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Layout inflated for each new row; it must contain every view id that getView looks up, since
     * each cached view is used without a null check.
     */
    private int resource;
    /**
     * May be null, in which case getCount reports no rows; this adapter shows each bean's
     * isChecked flag but never changes it.
     */
    private List<IcIsdByIptNoBean> objs;
    /**
     * When true, getView shows and fills the check box on each row; the change appears only when
     * rows are bound again.
     */
    private boolean showCheckBox;
    /**
     * Batch mode read by canCheck; it starts as batch execute.
     */
    private int type = TYPE_EXECUTE;

    public ImageListViewTIAdapter(Context context,
            List<IcIsdByIptNoBean> objs, int resource) {
        this.context = context;
        this.objs = objs;
        this.resource = resource;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference without copying or notifying; call notifyDataSetChanged
     * afterwards so the list redraws.
     */
    public void setDataList(List<IcIsdByIptNoBean> objs) {
        this.objs = objs;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    /**
     * @param type 0 批量执行，1 批量取消；决定 canCheck 放行哪些项
     */
    public void setType(int type) {
        // Any value other than TYPE_CANCEL behaves like batch execute in canCheck.
        this.type = type;
    }

    /**
     * Batch execute applies only to items still "未检". Batch cancel applies to every item that is
     * not cancelled yet.
     */
    public boolean canCheck(int position) {
        // Status is matched by substring, so any status text containing the keyword counts; in
        // cancel mode a status "已取消" contains "取消" and returns false.
        String sta = objs.get(position).getISD_STA();
        if (type == TYPE_CANCEL) {
            return !sta.contains("取消");
        }
        // In execute mode a status "已检" returns false and "未检" returns true.
        return sta.contains("未检");
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView draws nothing and never asks for a view.
        return objs == null ? 0 : objs.size();
    }

    @Override
    public Object getItem(int position) {
        return objs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item after setDataList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache viewCache;
        if (convertView == null) {
            // With a null parent the layout_ attributes on the layout's root are not applied; the
            // ListView supplies its own params.
            convertView = inflater.inflate(resource, null);
            viewCache = new ViewCache();
            viewCache.hm_textview = (TextView) convertView.findViewById(R.id.hm_textview);
            viewCache.sx_textview = (TextView) convertView.findViewById(R.id.sx_textview);
            viewCache.title_textview = (TextView) convertView.findViewById(R.id.title_textview);
            viewCache.textview_one = (TextView) convertView.findViewById(R.id.textview_one);
            viewCache.textview_two = (TextView) convertView.findViewById(R.id.textview_two);
            viewCache.td_show_button = (ImageButton) convertView.findViewById(R.id.td_show_button);
            viewCache.check_box = (CheckBox) convertView.findViewById(R.id.iv_check);
            // The cache rides on the row as its tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(viewCache);
        } else {
            // A recycled row keeps the text, colour, icon and box state of the row it last showed,
            // so every status branch below sets all three of text, colour and icon.
            viewCache = (ViewCache) convertView.getTag();
        }
        // Child views neither take focus nor clicks, so the list's item click gets every touch.
        viewCache.td_show_button.setFocusable(false);
        viewCache.td_show_button.setClickable(false);
        viewCache.check_box.setFocusable(false);
        viewCache.check_box.setClickable(false);

        IcIsdByIptNoBean obj = objs.get(position);
        viewCache.title_textview.setText(obj.getISD_SHT());
        viewCache.textview_one.setText(obj.getELC_NAM());

        // 未检 / 已检(未提交) / 取消
        String sta = obj.getISD_STA();
        // Order matters: 未检 and 取消 are tested before the upload flag, so an unchecked or cancelled
        // item shows its plain status even when FLG_UPLOAD is 0.
        if (sta.contains("未检")) {
            viewCache.textview_two.setText(sta);
            viewCache.textview_two.setTextColor(context.getResources().getColor(R.color.tell_story_default));
            viewCache.td_show_button.setBackgroundResource(R.drawable.task_undone);
        } else if (sta.contains("取消")) {
            viewCache.textview_two.setText(sta);
            viewCache.textview_two.setTextColor(context.getResources().getColor(R.color.tell_story_default));
            viewCache.td_show_button.setBackgroundResource(R.drawable.task_done);
        } else if (obj.getFLG_UPLOAD() == 0) {
            viewCache.textview_two.setText(sta + "未提交");
            viewCache.textview_two.setTextColor(Color.RED);
            viewCache.td_show_button.setBackgroundResource(R.drawable.task_done);
        } else {
            viewCache.textview_two.setText(sta);
            viewCache.textview_two.setTextColor(context.getResources().getColor(R.color.tell_story_default));
            viewCache.td_show_button.setBackgroundResource(R.drawable.task_done);
        }

        // Check time "yyyy-MM-dd HH:mm:ss": hour-minute above, month-day below. No time yet shows
        // "--".
        String time = obj.getCHK_DTM();
        // TextUtils.isEmpty treats both null and "" as no time.
        if (TextUtils.isEmpty(time)) {
            viewCache.hm_textview.setText("--");
            viewCache.sx_textview.setText("");
        } else {
            try {
                Date date = DateFormatTools.formath24.parse(time);
                viewCache.hm_textview.setText(DateFormatTools.formatsjfz.format(date));
                viewCache.sx_textview.setText(DateFormatTools.formats.format(date));
            } catch (ParseException e) {
                // On a parse failure the raw text moves to the lower line, so the value is still
                // visible.
                viewCache.hm_textview.setText("--");
                viewCache.sx_textview.setText(time);
            }
        }

        if (showCheckBox) {
            viewCache.check_box.setVisibility(View.VISIBLE);
            // The box only mirrors the bean's flag; the box takes no clicks, so this adapter never
            // changes the flag.
            viewCache.check_box.setChecked(obj.isChecked);
            // Rows that canCheck rejects get a disabled box; in cancel mode an already cancelled
            // item is one of them.
            viewCache.check_box.setEnabled(canCheck(position));
        } else {
            // GONE rather than INVISIBLE, so the box takes no room outside selection mode.
            viewCache.check_box.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds one inflated row's child views so that binding a recycled row needs no lookups.
     */
    private final class ViewCache {
        public TextView hm_textview;
        public TextView sx_textview;
        public TextView title_textview;
        public TextView textview_one;
        public TextView textview_two;
        public ImageButton td_show_button;
        public CheckBox check_box;
    }
}
