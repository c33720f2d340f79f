/*
 * Shows a grid of photos whose file names arrive joined by "@" in the "str" intent extra. initData
 * resolves each name against the logged-in user's picture folder, or the root picture folder when
 * no user is logged in. It decodes a scaled bitmap through Bimp, looks up the matching ImageItem
 * through AlbumHelper, attaches the bitmap and appends the item to the static list
 * Bimp.tempSelectBitmap. MyAdapter then shows that list. The title bar's back button finishes the
 * activity.
 */
package net.telvonix.mobile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;

import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.photo.util.AlbumHelper;
import net.telvonix.mobile.photo.util.Bimp;
import net.telvonix.mobile.photo.util.FileUtils;
import net.telvonix.mobile.photo.util.ImageItem;
import net.telvonix.mobile.widget.TitleView;

@ContentView(R.layout.activity_show_photo)
public class ShowPhotoActivity extends FlipActivity {

    @ViewInject(R.id.titleview)
    private TitleView titleview;
    @ViewInject(R.id.myText)
    private TextView myText;

    @ViewInject(R.id.myGrid)
    private GridView myGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleView();
        initData();
    }

    private void initData() {
        String str = getIntent().getStringExtra("str");
        // With a null or empty extra nothing is loaded and no adapter or empty view is set.
        if (!"".equals(str) && str != null) {
            String[] strs = str.split("@");
            if (strs != null && strs.length > 0) {
                int len = strs.length;
                AlbumHelper helper = AlbumHelper.getHelper();
                // Initialised before the getImageItemFromPath lookups in the loop.
                helper.init(this);
                for (int index = 0; index < len; index++) {
                    try {
                        String name = strs[index];
                        String pathName = "";
                        // The folder is chosen again for every name, based on whether a user is
                        // logged in.
                        if (Session.getOnlineUser() != null) {
                            pathName = FileUtils.getUserPicPath();
                        } else {
                            pathName = FileUtils.getRootPicPath();
                        }
                        Bitmap bitmap = Bimp.revitionImageSize(pathName + name);
                        // Looked up by the bare name, not the full path; when nothing matches, the
                        // decoded bitmap is dropped and the name is skipped.
                        ImageItem img_item = helper.getImageItemFromPath(name);
                        if (img_item != null) {
                            img_item.setBitmap(bitmap);
                            // Appends to a shared static list. Nothing here clears it, so entries
                            // already in it are shown too.
                            Bimp.tempSelectBitmap.add(img_item);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            }
            MyAdapter adapter = new MyAdapter();
            adapter.setList(Bimp.tempSelectBitmap);
            myGrid.setAdapter(adapter);
            // myText is shown while the list has no items.
            myGrid.setEmptyView(myText);
        }
    }

    private void initTitleView() {
        titleview.setBackButtonClickListener(new TitleViewBackButtonClickListener());
        titleview.setTitle("显示照片");
    }

    /**
     * Reads the list it was given on every call rather than a snapshot of it.
     */
    class MyAdapter extends BaseAdapter {
        ArrayList<ImageItem> list;

        public void setList(ArrayList<ImageItem> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new ImageView for every position and ignores convertView.
            ImageView iv = new ImageView(ShowPhotoActivity.this);
            iv.setImageBitmap(list.get(position).getBitmap());
            return iv;
        }
    }

    private final class TitleViewBackButtonClickListener implements
            TitleView.OnBackButtonClickListener {

        @Override
        public void onClick(View backbutton) {
            ShowPhotoActivity.this.finish();
        }

    }
}
