/*
 * Shows one album folder as a photo grid. fo holds the folder's photo list, and onResume reloads
 * it and rebuilds the adapter. A tap opens GalleryAty over every photo path, starting at the
 * tapped one. A long press records the position and opens MenuDlg. equals(null) removes the
 * recorded photo from fo's list and refreshes the grid.
 */
package net.telvonix.mobile.photo.photomanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.photo.app.MenuDlg;
import net.telvonix.mobile.photo.entity.FileInf;
import net.telvonix.mobile.photo.operator.AsyImgLoader;
import net.telvonix.mobile.photo.operator.FileOperator;

/**
 * 相册内的照片表格：点击进入大图浏览，长按弹出详情/删除/拍照菜单。
 */
public class PicGridAty extends BaseActivity {
	private GridView picGv = null;
	/**
	 * The grid adapter and the menu both use this loader; its bitmaps are freed in onDestroy.
	 */
	private AsyImgLoader asyImgLoader = new AsyImgLoader(true);
	private FileOperator fo = null;
	private PicGridAdapter ga = null;
	// 相册文件夹路径
	private String urlParent = null;
	/**
	 * Stays -1 until the first long press.
	 */
	private int presPos = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pigrid_show);
		urlParent = getIntent().getStringExtra("urlParent");
		fo = new FileOperator(urlParent);
		picGv = (GridView) findViewById(R.id.picGv);
		initTitleView(new File(urlParent).getName());
		picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 大图浏览本相册的全部照片，从点击的一张开始
				ArrayList<String> picUrls = new ArrayList<String>();
				List<FileInf> pics = fo.getPics();
				for (int i = 0; i < pics.size(); i++) {
					picUrls.add(pics.get(i).getF_path());
				}
				Intent intent = new Intent(PicGridAty.this, GalleryAty.class);
				// The grid position works as an index into picUrls because the adapter is built
				// from the same fo.getPics() list, in the same order.
				intent.putExtra("pos", position);
				intent.putStringArrayListExtra("picUrls", picUrls);
				intent.putExtra("isAlbum", true);
				startActivity(intent);
			}
		});
		picGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// presPos 供删除后在 equals 中移除
				presPos = position;
				MenuDlg.popMenu(PicGridAty.this, fo.getFileInf(position),
						asyImgLoader, fo);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		// 每次回到本页都重新读取，浏览或拍照时照片可能已增删
		frushView();
		super.onResume();
	}

	/**
	 * 重新读取相册中的照片，按当前的排序方式排列并重建适配器。
	 */
	public void frushView() {
		// Order matters: prePics reads the folder, frushLists sorts by fo.sorttype, and only then
		// is the adapter built from the sorted list.
		fo.prePics(urlParent);
		fo.frushLists(fo.sorttype);
		ga = new PicGridAdapter(this, fo.getPics(), asyImgLoader, fo.sorttype);
		picGv.setAdapter(ga);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 抓拍回调的处理，新照片在 onResume 中读入
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(this, "取消拍照", Toast.LENGTH_LONG).show();
		}
		// Results other than cancel show no message.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * MenuDlg 删除照片成功后以 equals(null) 调用：从表格中移除长按的照片。
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null) {
			// Any non-null argument takes the normal equality path; only null removes a photo.
			return super.equals(o);
		}
		// presPos is an int, so remove drops the element at that index, the one last long-pressed.
		fo.getPics().remove(presPos);
		ga.notifyDataSetChanged();
		return true;
	}

	@Override
	protected void onDestroy() {
		// Freed before the activity is destroyed, so the bitmaps are no longer held once the grid
		// is gone.
		asyImgLoader.recycleBitmaps();
		super.onDestroy();
	}
}
