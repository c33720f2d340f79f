/*
 * Feeds a list of picture paths to a gallery, one MyImageView per item filling the gallery's area.
 * Each view asks the shared AsyImgLoader for its path, passing a callback built on that view.
 */
package net.telvonix.mobile.photo.photomanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.List;

import net.telvonix.mobile.photo.operator.AsyImgLoader;

public class GalleryAdapter extends BaseAdapter {
	protected List<String> picUrls = null;
	protected AsyImgLoader asyImgLoader = null;
	protected Context context = null;

	public GalleryAdapter(Context context, List<String> picUrls,
			AsyImgLoader asyImgLoader) {
		this.context = context;
		this.picUrls = picUrls;
		this.asyImgLoader = asyImgLoader;
	}

	public int getCount() {
		return picUrls.size();
	}

	public Object getItem(int position) {
		return picUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MyImageView view = null;
		if (convertView == null) {
			view = new MyImageView(context);
			// -1, -1 are MATCH_PARENT for both sides, so each picture view fills the gallery.
			view.setLayoutParams(new Gallery.LayoutParams(-1, -1));
		} else {
			// This cast holds because every view this adapter creates is a MyImageView.
			view = (MyImageView) convertView;
		}
		Bitmap bm = asyImgLoader.loadBitmap(picUrls.get(position),
				asyImgLoader.new CallBackLoadImg(view));
		// Sizing and centering happen only when a bitmap comes back at once. Otherwise the view is
		// cleared until the load finishes.
		if (bm != null) {
			view.initImg(bm.getWidth(), bm.getHeight());
			view.setImageBitmap(bm);
			view.layoutToCenter();
		} else {
			view.setImageDrawable(null);
		}

		return view;
	}

}
