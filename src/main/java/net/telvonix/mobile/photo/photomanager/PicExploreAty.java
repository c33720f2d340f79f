/*
 * Album browser: a grid of folders under the path configured in Seter, listed by a FileOperator
 * and shown through BaseGridAdapter. frushView scans on a worker thread while a main-thread
 * handler rebuilds the list and adapter on each message. It runs on every resume, from the refresh
 * menu item, after a long-press menu and after the title button creates a folder. Tapping an album
 * opens PicGridAty with its path. toString and equals are overridden as callbacks: toString
 * refreshes the adapter, and equals removes the long-pressed album.
 */
package net.telvonix.mobile.photo.photomanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.photo.app.MenuDlg;
import net.telvonix.mobile.photo.app.Seter;
import net.telvonix.mobile.photo.operator.AsyImgLoader;
import net.telvonix.mobile.photo.operator.FileOperator;
import net.telvonix.mobile.widget.TitleView;

public class PicExploreAty extends BaseActivity {
	private GridView imgGv = null;
	private AsyImgLoader asyImgLoader = new AsyImgLoader(true);
	private FileOperator fo = new FileOperator();
	BaseGridAdapter ga = null;
	/**
	 * Position of the last long-pressed album, read by equals; -1 until a long press.
	 */
	private int presPos=-1;
	@Override
	protected void onResume() {
		// The root is reset on each resume, so a path changed in Seter is picked up before the
		// rescan.
		fo.setRoot(Seter.getSeter().getPath());
		frushView();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuDlg.SORT, 0, "排序").setIcon(R.drawable.sort);
		menu.add(0, MenuDlg.FRUSH, 0, "刷新").setIcon(R.drawable.frush);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MenuDlg.SORT:
			MenuDlg.sortMenu(this, fo);
			break;
		case MenuDlg.FRUSH:
			frushView();
			break;
		}
		return true;
	}

	public void frushView() {

		// The handler is built on the calling main thread, so handleMessage can touch the grid.
		final Handler hander = new Handler() {
			public void handleMessage(Message msg) {
				// 刷新列表并重建适配器
				fo.frushLists(fo.sorttype);
				ga = new BaseGridAdapter(PicExploreAty.this, fo.getFils(),
						asyImgLoader, fo.sorttype);
				imgGv.setAdapter(ga);
			}

		};
		Thread t = new Thread() {

			public void run() {
				fo.initPics();
				long start=System.currentTimeMillis();
				// After initPics returns, a message goes out about every 50 ms for 800 ms, about
				// 16 rebuilds. An interrupted sleep is printed and the loop carries on until the
				// time is up.
				while(System.currentTimeMillis()-start<800){
					try {
						Thread.sleep(50);
						hander.sendMessage(hander.obtainMessage());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
			}

		};
		t.start();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_explore);
		imgGv = (GridView) findViewById(R.id.imgGv);
		// 标题渲染
		initTitleView(getResources().getString(R.string.photo_title_name));
		mTitleView.setRefreshButtonBackGround(R.drawable.photo_new_folder);
		imgGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 跳转到相册的照片页面
				Intent intent = new Intent(PicExploreAty.this, PicGridAty.class);
				// Maps the grid position to fo's list, which is the list the adapter was built on.
				intent.putExtra("urlParent", fo.getFileInf(position)
						.getF_path());
				startActivity(intent);
			}
		});
		imgGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved so equals can remove this entry later.
				presPos=position;
				MenuDlg.popMenu(PicExploreAty.this, fo.getFileInf(position),
						asyImgLoader, fo);
				frushView();
				return true;
			}
		});
		mTitleView.setRefreshButtonClickListener(new TitleViewRefreshButtonClickListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//抓拍回调的处理
		if(resultCode==RESULT_CANCELED){
			Toast.makeText(this, "取消拍照", Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String toString() {
		// MenuDlg calls this after sorting; the framework may also call it before the grid is filled.
		if (ga != null)
			ga.notifyDataSetChanged();
		// Always returns null.
		return null;
	}

	@Override
	public boolean equals(Object o) {
		// presPos must come from a long press; the entry is removed from fo's list, which the
		// adapter shares, before the caption mode is synced and the grid redrawn.
		fo.getFils().remove(presPos);
		ga.setSorttype(fo.sorttype);
		ga.notifyDataSetChanged();
		return true;
	}
	
	private final class TitleViewRefreshButtonClickListener implements
			TitleView.OnRefreshButtonClickListener {
		public void onClick(View v) {
			
			final EditText input = new EditText(PicExploreAty.this);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PicExploreAty.this);
			builder.setTitle("请输入相册名称")
					.setView(input).setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The typed name is appended to the configured root; an existing folder is
					// left as is, and the grid is rescanned either way.
					String path = Seter.getSeter().getPath() 
							+ "/" + input.getText();
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					frushView();
				}
			});
			builder.show();
		}
	}
	
	
}
