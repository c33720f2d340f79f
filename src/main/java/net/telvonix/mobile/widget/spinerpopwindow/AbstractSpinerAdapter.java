/*
 * List adapter over strings: refreshData replaces the backing list and notifies the attached view,
 * the count and item lookups read that list, and subclasses build rows in getView from mInflater
 * and mObjects.
 */
package net.telvonix.mobile.widget.spinerpopwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表的数据适配器：持有要显示的字符串列表，行视图由子类生成。
 */
public abstract class AbstractSpinerAdapter extends BaseAdapter {

    /**
     * 列表项被选中时回调，pos 为该项在列表中的位置。
     */
    public static interface IOnItemSelectListener {
        void onItemClick(View view, int pos);
    }

    protected LayoutInflater mInflater;
    /**
     * Starts empty, so the count is 0 until refreshData is called.
     */
    protected List<String> mObjects = new ArrayList<String>();

    public AbstractSpinerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 保存的是调用方的列表本身，调用方之后往里添加的项在下次显示时也会出现。
     */
    public void refreshData(List<String> objects) {
        // The list must be non-null, since getCount calls size() on it.
        mObjects = objects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list changes.
        return position;
    }
}
