/*
 * Binds the regions of a task to list rows of the given layout. Each VTaskRegions supplies a bean
 * with the short and full names and three counters, cnt, cln and cup. getView derives the status
 * text, colour and icon from these counters. Rows are reused through a ViewCache set as the row
 * tag, and the check box appears only after setShowCheckBox(true). setDataList only replaces the
 * list reference, so a redraw needs notifyDataSetChanged.
 */
package net.telvonix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.dao.VTaskRegions;

/**
 * Supplies the region rows of one task. Each row shows the region short and full names, its
 * status with colour and a done or undone icon, and the number of items still unchecked. In
 * selection mode every row also shows a check box, enabled only for regions with items left.
 */
public class ImageListViewTRAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int resource;
    /**
     * May be null, in which case getCount reports no rows.
     */
    private List<VTaskRegions> objs;
    /**
     * Selection-mode flag, read each time a row is bound.
     */
    private boolean showCheckBox;

    public ImageListViewTRAdapter(Context context,
            List<VTaskRegions> objs, int resource) {
        this.context = context;
        this.objs = objs;
        this.resource = resource;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference without copying or notifying; call notifyDataSetChanged
     * afterwards.
     */
    public void setDataList(List<VTaskRegions> objs) {
        this.objs = objs;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return objs == null ? 0 : objs.size();
    }

    @Override
    public Object getItem(int position) {
        return objs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a region after setDataList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache viewCache;
        if (convertView == null) {
            // With a null parent the layout_ attributes on the layout's root are not applied.
            convertView = inflater.inflate(resource, null);
            viewCache = new ViewCache();
            viewCache.hm_textview = (TextView) convertView.findViewById(R.id.hm_textview);
            viewCache.sx_textview = (TextView) convertView.findViewById(R.id.sx_textview);
            viewCache.title_textview = (TextView) convertView.findViewById(R.id.title_textview);
            viewCache.textview_one = (TextView) convertView.findViewById(R.id.textview_one);
            viewCache.textview_two = (TextView) convertView.findViewById(R.id.textview_two);
            viewCache.td_show_button = (ImageButton) convertView.findViewById(R.id.td_show_button);
            viewCache.check_box = (CheckBox) convertView.findViewById(R.id.iv_check);
            convertView.setTag(viewCache);
        } else {
            // A recycled row keeps the last row's text, colour and icon, so every status branch
            // below sets all three.
            viewCache = (ViewCache) convertView.getTag();
        }
        // Child views neither take focus nor clicks, so the list's item click gets every touch.
        viewCache.td_show_button.setFocusable(false);
        viewCache.td_show_button.setClickable(false);
        viewCache.check_box.setFocusable(false);
        viewCache.check_box.setClickable(false);

        VTaskRegions obj = objs.get(position);
        viewCache.title_textview.setText(obj.bean.getIPT_SHT());
        viewCache.textview_one.setText(obj.bean.getIPT_NOT());
        // The unchecked count goes on the top line with the fixed suffix "项未检" below; cnt 3 reads
        // 3 over 项未检, and cnt 0 reads 0.
        viewCache.hm_textview.setText(String.valueOf(obj.cnt));
        viewCache.sx_textview.setText("项未检");

        // cnt: items still unchecked; cln: items not cancelled; cup: items not uploaded.
        if (obj.cnt > 0) {
            viewCache.textview_two.setText("未检");
            viewCache.textview_two.setTextColor(context.getResources().getColor(R.color.tell_story_default));
            viewCache.td_show_button.setBackgroundResource(R.drawable.task_undone);
        } else if (obj.cln == 0) {
            if (obj.cup > 0) {
                viewCache.textview_two.setText("已取消未提交");
                viewCache.textview_two.setTextColor(Color.RED);
            } else {
                viewCache.textview_two.setText("已取消");
                viewCache.textview_two.setTextColor(context.getResources().getColor(R.color.tell_story_default));
            }
            viewCache.td_show_button.setBackgroundResource(R.drawable.task_done);
        } else if (obj.cup > 0) {
            viewCache.textview_two.setText("已检未提交");
            viewCache.textview_two.setTextColor(Color.RED);
            viewCache.td_show_button.setBackgroundResource(R.drawable.task_done);
        } else {
            viewCache.textview_two.setText("已提交");
            viewCache.textview_two.setTextColor(context.getResources().getColor(R.color.tell_story_default));
            viewCache.td_show_button.setBackgroundResource(R.drawable.task_done);
        }

        if (showCheckBox) {
            viewCache.check_box.setVisibility(View.VISIBLE);
            viewCache.check_box.setChecked(obj.isChecked);
            // A region with no items left gets a disabled box, yet it still shows as checked if
            // its isChecked flag is set.
            viewCache.check_box.setEnabled(obj.cnt > 0);
        } else {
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
