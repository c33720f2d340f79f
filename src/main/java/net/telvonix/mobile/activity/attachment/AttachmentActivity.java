/*
 * Lists the attachments of one record in a grid and opens a tapped attachment in a gallery viewer.
 * On creation, the LIM_NO and TYP intent extras pick the service query. Its response fills the
 * shared rows list, which both the adapter and the item click listener read by position. A tapped
 * item reuses a file already cached in a directory named after LIM_NO, or is downloaded there
 * first. Either way, its path is handed to GalleryAty.
 */
package net.telvonix.mobile.activity.attachment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.RespBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAConstant;
import net.telvonix.mobile.SOA.util.SOADownFileClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.entity.AttachmentBean;
import net.telvonix.mobile.photo.photomanager.GalleryAty;

/**
 * 附件功能
 */
public class AttachmentActivity extends BaseActivity {
    private GridView fujian_listview;
    private MyAdapter adapter;
    private String LIM_NO;
    private String TYP;
    /**
     * Read once in initTitleView and used by the adapter to make each cell one third of the screen
     * width tall, e.g. 1080 px wide gives 360 px cells.
     */
    private int mScreenWidth;
    /**
     * Replaced by the query result, and the same list is handed to the adapter, so a grid position
     * indexes both consistently.
     */
    private List<AttachmentBean> rows = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.defect_manager_detail_fujian_layout);
        // Both extras are read before initData, because getFujianList reads TYP and LIM_NO
        // immediately.
        LIM_NO = getIntent().getStringExtra("LIM_NO");
        TYP = getIntent().getStringExtra("TYP");
        initTitleView();
        initData();
    }

    private void initTitleView() {
        // Captured here so it is set before the adapter inflates any cell.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        initTitleView(R.string.defect_detail_fujian);
        fujian_listview = (GridView) findViewById(R.id.defect_manager_detail_fujian_listview);
        fujian_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Uses the position rather than the id, since the adapter reports id 0 for every
                // item.
                AttachmentBean bean = rows.get(position);
                openFujian(bean.getDOC_ID(), bean.getDOC_NAM());
            }
        });
    }

    private void initData() {
        // The adapter starts without a list and reports 0 items until setList is called after the
        // query returns.
        adapter = new MyAdapter();
        getFujianList();
    }

    private void initListView(List<AttachmentBean> list) {
        adapter.setList(list);
        fujian_listview.setAdapter(adapter);
    }

    private void getFujianList() {
        showProgressDialog("正在查询，请稍候......");
        String action = "";
        // TYP "00" and "01" choose between two service actions; any other value leaves action as
        // the empty string it started with.
        if (TYP.equals("00")) {
            action = "SOADJ10031.getQXFJ";
        } else if (TYP.equals("01")) {
            action = "SOADJ10031.getYCFJ";
        }
        SOAClient client = new SOAClient(action);
        client.pushParam("LIM_NO", LIM_NO);

        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                // The dialog is closed first so it goes away on success, failure and exceptions
                // alike.
                closeProgressDialog();
                if (getHandlerCode() == SOAConstant.Success) {
                    try {
                        RespBean<AttachmentBean> bean = getWrapList(AttachmentBean.class);
                        rows = bean.getRows();
                        // An empty result still reaches initListView, so the grid is set to zero
                        // items after the toast.
                        if (rows.size() == 0) {
                            Toast.makeText(AttachmentActivity.this, "没有附件", Toast.LENGTH_SHORT).show();
                        }
                        initListView(rows);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AttachmentActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AttachmentActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void openFujian(String id, final String name) {
        showProgressDialog("正在下载，请稍候......");
        // The cache path is computed up front because it serves both as the reuse check and as the
        // download target.
        final File file = getDiskCacheDir(LIM_NO, name);
        // Only the file's existence is checked; a hit skips the network and opens the preview at
        // once.
        if (file.exists()) {
            closeProgressDialog();
            photoPreView(file.getPath());
        } else {
            String action = "SOADJ10031.Fjck";

            SOADownFileClient client = new SOADownFileClient(action, file);
            client.pushParam("DOC_ID", id);
            client.execute(new SOAHandler() {
                @Override
                public void renderView() {
                    closeProgressDialog();
                    if (getHandlerCode() == SOAConstant.Success) {
                        // Recomputes the same path as the outer file, since getDiskCacheDir
                        // depends only on LIM_NO and name.
                        File file = getDiskCacheDir(LIM_NO, name);
                        photoPreView(file.getPath());
                    } else {
                        Toast.makeText(AttachmentActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    private void photoPreView(String path) {
        // The gallery takes a list extra, so the single path is wrapped in a one-element list
        // under "picUrls".
        ArrayList<String> picPaths = new ArrayList<String>();
        picPaths.add(path);
        Intent intent = new Intent(AttachmentActivity.this, GalleryAty.class);
        intent.putStringArrayListExtra("picUrls", picPaths);
        intent.putExtra("isAlbum", false);
        startActivity(intent);
    }

    /**
     * Holds the looked-up views of a cell and is stored as the view tag, so recycled cells skip
     * findViewById.
     */
    static class ViewHolder {
        private ImageView DOC_IMAGE;
        private RelativeLayout parent;
    }

    class MyAdapter extends BaseAdapter {
        private List<AttachmentBean> list;

        public void setList(List<AttachmentBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list yields 0, which keeps the grid empty before any data arrives.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflation and height sizing happen only for new cells; recycled ones keep their size
            // and reuse the tagged holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.defect_manager_detail_fujian_adapter, null);
                holder = new ViewHolder();
                holder.DOC_IMAGE = (ImageView) convertView.findViewById(R.id.defect_fujian_image);
                holder.parent = (RelativeLayout) convertView.findViewById(R.id.parent);
                holder.DOC_IMAGE.setScaleType(ImageView.ScaleType.FIT_XY);
                ViewGroup.LayoutParams params = holder.parent.getLayoutParams();
                params.height = mScreenWidth / 3;
                holder.parent.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AttachmentBean fujianBean = list.get(position);
            String base64 = fujianBean.getThumbnail();

            // The thumbnail arrives as Base64 text and is decoded to a bitmap on every bind; a
            // null or empty value shows the nopic drawable instead.
            if (!TextUtils.isEmpty(base64)) {

                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                holder.DOC_IMAGE.setImageBitmap(bitmap);
            } else {
                holder.DOC_IMAGE.setImageResource(R.drawable.nopic);
            }
            return convertView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing on pause as well as destroy keeps the progress dialog from staying up over a
        // screen that is leaving.
        closeProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeProgressDialog();
    }

    // 创建一个缓存目录，包名/cache/
    public File getDiskCacheDir(String uniqueName, String filename) {
        String cachePath;
        // Uses the app's external cache when external storage is mounted or not removable,
        // otherwise the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = getApplicationContext().getExternalCacheDir().getPath();
        } else {
            cachePath = getApplicationContext().getCacheDir().getPath();
        }

        // 自定义个路径
        File defineFile = new File(cachePath + File.separator + uniqueName);
        // The LIM_NO subdirectory is created on demand, so each record's attachments share one
        // folder.
        if (!defineFile.exists()) {
            defineFile.mkdirs();
        }
        // getName strips any directory part from the attachment name, e.g. "a/b/c.jpg" becomes
        // "c.jpg", so the file sits directly in the record folder.
        return new File(defineFile, new File(filename).getName());
    }
}
