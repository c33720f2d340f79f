package net.telvonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.entity.OnlineUser;

/**
 * Supplies the user photos of PhotoFilmView: one cell per saved user, a head picture above the
 * user's real name, in list order.
 */
public class PhotoFilmViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<OnlineUser> datas;

    public PhotoFilmViewAdapter(Context context, List<OnlineUser> datas) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // PhotoFilmView builds the adapter for a null list too, which shows no cell.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_film_item_layout, parent, false);
        }
        TextView nameTxt = (TextView) convertView.findViewById(R.id.item_text);
        nameTxt.setText(datas.get(position).getUserRealName());
        return convertView;
    }
}
