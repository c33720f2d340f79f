/*
 * Full-screen viewer for a list of picture paths passed in the launching intent, shown in a
 * MyGallery through GalleryAdapter, starting at the "pos" extra. Each selection hands nearby paths
 * to the loader for preloading. The menu key toggles a popup grid with info, previous, slideshow
 * and next. The slideshow is a Runnable that posts itself on a handler while isRun is true, and it
 * shares curPic and numPic with the popup menu. Clicks, long clicks, the back key, opening the
 * menu and pausing all clear isRun; onPause and onResume carry the running state across. equals is
 * overridden to delete the picture at curPic.
 */
package net.telvonix.mobile.photo.photomanager;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.photo.app.MenuDlg;
import net.telvonix.mobile.photo.app.Seter;
import net.telvonix.mobile.photo.operator.AsyImgLoader;

public class GalleryAty extends BaseActivity {
	/**
	 * Filled from the default display in onCreate.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private MyGallery gallery;
	private ArrayList<String> picUrls = null;
	protected AsyImgLoader asyImgLoader = new AsyImgLoader(false);
	GalleryAdapter ga = null;
	PopupWindow popMenu = null;
	GridView menuGrid;
	View menuView;
	/**
	 * curPic is the index the slideshow selects next; numPic is the gallery count read when a
	 * popup menu item is chosen.
	 */
	int curPic = 0, numPic = 0;
	private boolean isAlbum = true;
	Handler handler = new Handler();
	boolean isRun = false;
	/**
	 * Remembers in onPause whether the slideshow was running, so onResume can restart it.
	 */
	private boolean resumeRun = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press stops the slideshow; default back handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			isRun = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	Runnable picRun = new Runnable() {

		public void run() {
			// Reposts before selecting, so the next tick comes after Seter's time. With 5 pictures
			// and recy on, selecting index 4 sets curPic to -1 and the increment below makes it 0.
			// With recy off, curPic becomes 5, and the next run removes the callback.
			if (curPic < numPic && isRun) {
				handler
						.postDelayed(picRun, Seter.getSeter().time);
				gallery.setSelection(curPic);
				if (curPic == numPic - 1) {
					if (Seter.getSeter().recy) {
						curPic = -1;
					} else {
						Toast.makeText(GalleryAty.this, "已经是最后一张了...",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				handler.removeCallbacks(picRun);
			}
			curPic++;
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTouch=false;
		setContentView(R.layout.gallery);
		initTitleView("照片浏览");
		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);

		Intent intent = getIntent();
		int pos = intent.getIntExtra("pos", 0);
		picUrls = intent.getStringArrayListExtra("picUrls");
		isAlbum = intent.getBooleanExtra("isAlbum", true);
		ga = new GalleryAdapter(this, picUrls, asyImgLoader);
		gallery.setAdapter(ga);
		gallery.setSelection(pos);
		if (isAlbum) {
			// Long press is offered only for album views. It stops the slideshow and sets curPic,
			// so equals removes the pressed picture.
			gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					isRun = false;
					curPic = position;
					MenuDlg.popMenu(GalleryAty.this, position, asyImgLoader,
							picUrls);
					return true;
				}
			});
		}
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				isRun = false;
			}

		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (picUrls.size() - 1 == position && isAlbum) {
					Toast.makeText(GalleryAty.this, "已经是最后一张了...",
							Toast.LENGTH_SHORT).show();
				}

				// 当前位置之前3张、之后4张放入预加载的列表中
				StringBuffer bs = new StringBuffer();
				int i = 1;
				for (; i < 4; i++) {
					if (position + i < picUrls.size()) {
						bs.append(picUrls.get(position + i));
						bs.append("#");
					}
					if (position - i >= 0) {
						bs.append(picUrls.get(position - i));
						bs.append("#");
					}
				}
				// After the loop i is 4, so this adds the fourth following picture without a
				// trailing separator.
				if (position + i < picUrls.size()) {
					bs.append(picUrls.get(position + i));
				}
				asyImgLoader.preBitmaps(bs.toString().split("#"));

				if (view instanceof MyImageView) {
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		menuView = View.inflate(getApplication(), R.layout.gridview_menu, null);
		menuGrid = (GridView) menuView.findViewById(R.id.gridview);
		// Icon order must match the switch below: 0 info, 1 previous, 2 slideshow, 3 next.
		menuGrid.setAdapter(getMenuAdapter(new int[] { R.drawable.more,
				R.drawable.pre, R.drawable.film, R.drawable.next, }));

		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Read from the gallery on every tap, so a slideshow starts at the picture shown
				// now.
				curPic = gallery.getSelectedItemPosition();
				numPic = gallery.getCount();
				switch (position) {
				case 0:
					MenuDlg.showInf(GalleryAty.this,
							picUrls.get(curPic), asyImgLoader);
					break;
				case 1:
					if (curPic - 1 >= 0) {
						gallery.setSelection(curPic - 1);
					} else {
						Toast.makeText(GalleryAty.this, "已经是第一张了...",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					isRun = true;
					handler.post(picRun);
					// popMenu is cleared so the next menu key creates a fresh popup in
					// onMenuOpened.
					popMenu.dismiss();
					popMenu = null;
					break;
				case 3:
					if (curPic + 1 < numPic) {
						gallery.setSelection(curPic + 1);
					} else {
						Toast.makeText(GalleryAty.this, "已经是最后一张了...",
								Toast.LENGTH_SHORT).show();
					}
					break;

				}

			}
		});
		menuGrid.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The menu key pressed while the popup has focus closes it; false lets the key
				// event go on.
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					popMenu.dismiss();
					popMenu = null;
				}
				return false;
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Gives the options menu an item so the menu key opens it and onMenuOpened runs.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	private SimpleAdapter getMenuAdapter(int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < imageResourceArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			data.add(map);
		}
		SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
				R.layout.item_menu, new String[] { "itemImage" },
				new int[] { R.id.item_image });
		return simperAdapter;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		isRun = false;
		if (popMenu == null) {
			showPopMenu();
		} else {
			popMenu.dismiss();
			popMenu = null;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 抓拍回调的处理
		if (resultCode == RESULT_OK) {
			Toast.makeText(this, "本目录下保存", Toast.LENGTH_LONG).show();
			ga.notifyDataSetChanged();
		} else if (resultCode == RESULT_CANCELED) {
			Toast.makeText(this, "取消拍照", Toast.LENGTH_LONG).show();
			// A cancelled capture drops the last path in the list.
			picUrls.remove(picUrls.size() - 1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean equals(Object o) {
		picUrls.remove(curPic);
		ga.notifyDataSetChanged();
		return true;
	}

	public void showPopMenu() {
		popMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT);
		popMenu.setFocusable(true);
		popMenu.setOutsideTouchable(true);
		// A PopupWindow dismisses on outside touches only when it has a background drawable.
		popMenu.setBackgroundDrawable(new BitmapDrawable()); // 注意要加这个
		popMenu.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// A touch going down above the popup's top edge closes it. The return value
				// consumes the touch only while the slideshow runs.
				if (event.getY() < 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
					popMenu.dismiss();
					popMenu = null;
				}
				return isRun;
			}
		});
		popMenu.setAnimationStyle(android.R.style.Animation_InputMethod);
		popMenu.showAtLocation(gallery, Gravity.BOTTOM, 0, -5);
	}

	@Override
	protected void onPause() {
		if (popMenu != null) {
			popMenu.dismiss();
			popMenu = null;
		}
		// Stops the slideshow, and removing callbacks keeps a queued tick from running while
		// paused.
		resumeRun = isRun;
		isRun = false;
		handler.removeCallbacks(picRun);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (resumeRun) {
			resumeRun = false;
			isRun = true;
			handler.post(picRun);
		}
	}

}
