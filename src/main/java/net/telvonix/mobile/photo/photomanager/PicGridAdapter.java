/*
 * Shows the pictures of one album in a grid, reusing BaseGridAdapter's holder, re-inflation rule
 * and setImage with the grid_cell layout. Each cell loads its own file path through AsyImgLoader
 * and is cleared while that load is pending. The caption follows the sort type: 1 size, 2 date,
 * anything else the file name.
 */
package net.telvonix.mobile.photo.photomanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.photo.entity.FileInf;
import net.telvonix.mobile.photo.operator.AsyImgLoader;

public class PicGridAdapter extends BaseGridAdapter {

	public PicGridAdapter(Context con, List<FileInf> fils,
			AsyImgLoader asyImgLoader, int type) {
		super(con, fils, asyImgLoader, type);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FileInf ff = fils.get(position);
		ViewHoder hod = null;
		if (convertView == null) {
			convertView = lf.inflate(R.layout.grid_cell, null);
			hod = new ViewHoder((ImageView) convertView
					.findViewById(R.id.gridIv), (TextView) convertView
					.findViewById(R.id.gridTv));
			convertView.setTag(hod);
		} else {
			hod = (ViewHoder) convertView.getTag();
			// 已被标记过的单元格重新创建，以恢复默认的显示方式
			if (hod.iv.getTag() != null) {
				convertView = lf.inflate(R.layout.grid_cell, null);
				hod = new ViewHoder((ImageView) convertView
						.findViewById(R.id.gridIv), (TextView) convertView
						.findViewById(R.id.gridTv));
				convertView.setTag(hod);
			}
		}
		// 正常展示相册
		if (ff.getF_size() < 5000) {
			hod.iv.setTag('1');
			hod.iv.setScaleType(ImageView.ScaleType.CENTER);
		}
		Bitmap bm = asyImgLoader.loadBitmap(ff.getF_path(),
				asyImgLoader.new CallBackLoadImg(hod.iv));
		// When no bitmap is returned yet, the cell is cleared until the load finishes.
		if (bm != null) {
			setImage(bm, hod.iv);
		} else {
			hod.iv.setImageDrawable(null);
		}
		// For example, sorttype 0 or -1 shows the name, and 1 shows getFormatSize().
		if (sorttype == 1) {
			hod.tv.setText(ff.getFormatSize());
		} else if (sorttype == 2) {
			hod.tv.setText(ff.getFormatDate());
		} else {
			hod.tv.setText(ff.getF_name());
		}

		return convertView;
	}

}
