/*
 * Turns a list of FileInf album entries into grid cells, each showing the album's first picture
 * and a caption. Each cell keeps a ViewHoder in its view tag so a reused cell skips findViewById.
 * A mark on the ImageView's tag means the cell's scale type was changed, and such a cell is
 * inflated again rather than reused. The picture comes from the shared AsyImgLoader, with a
 * bundled placeholder when nothing comes back. setImage is shared with PicGridAdapter.
 */
package net.telvonix.mobile.photo.photomanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.photo.entity.FileInf;
import net.telvonix.mobile.photo.operator.AsyImgLoader;

public class BaseGridAdapter extends BaseAdapter {
	protected List<FileInf> fils=null;
	protected AsyImgLoader asyImgLoader=null;
	protected Context context=null;
	protected LayoutInflater lf=null;
	/**
	 * Caption mode: 2 shows the entry's formatted date, and any other value (including the initial
	 * -1) shows name and picture count.
	 */
	protected int sorttype=-1;
	public BaseGridAdapter(Context con,List<FileInf> fils,AsyImgLoader asyImgLoader,int type){
		this.context=con;
		this.fils=fils;
		sorttype=type;
		this.asyImgLoader=asyImgLoader;
		lf=LayoutInflater.from(context);
	}
	public void setSorttype(int sorttype) {
		this.sorttype = sorttype;
	}

	public int getCount() {
		return fils.size();
	}

	public Object getItem(int position) {
		return fils.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FileInf ff=fils.get(position);
		ViewHoder hod=null;
		if(convertView==null){
			convertView=lf.inflate(R.layout.pic_cell, null);
			hod=new ViewHoder((ImageView)convertView.findViewById(R.id.cellIv),(TextView)convertView.findViewById(R.id.staTv));
			convertView.setTag(hod);
		}else{
			hod=(ViewHoder)convertView.getTag();
			//已被标记过的单元格重新创建，以恢复默认的显示方式
			if(hod.iv.getTag()!=null){
				convertView=lf.inflate(R.layout.pic_cell, null);
				hod=new ViewHoder((ImageView)convertView.findViewById(R.id.cellIv),(TextView)convertView.findViewById(R.id.staTv));
				convertView.setTag(hod);
			}
		}
		//正常展示相册
		if(ff.getF_hasFolCount()<5000){
			hod.iv.setTag('1');
			hod.iv.setScaleType(ImageView.ScaleType.CENTER);
		}
		// A null result puts the nopic resource in the cell; the callback wrapping hod.iv is
		// handed to the loader with the path.
		Bitmap bm=asyImgLoader.loadBitmap(ff.getF_firstPicPath(), asyImgLoader.new CallBackLoadImg(hod.iv));
		if(bm!=null){
			setImage(bm, hod.iv);
		}else{
			Bitmap bm1=BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic);
			setImage(bm1, hod.iv);
		}
		if(sorttype!=2){
			hod.tv.setText(ff.getF_name()+" ("+ff.getF_hasPicCount()+")");		
		}else{
			hod.tv.setText(ff.getFormatDate());
		}
		return convertView;
	}
	protected void setImage(Bitmap bm,ImageView cellIv){
			// Compares the long side to the short side; for 400x1000, 1000/400 = 2.5 > 1.5, so the
			// whole image is fitted with CENTER_INSIDE and tagged, while 600x800 (1.33) keeps the
			// current scale type.
			int w=bm.getWidth(),h=bm.getHeight(),min,max;
			if(w<h){
				min=w;max=h;
			}else{
				min=h;max=w;
			}
			//长图完整显示
			if((float)max/min>1.5){
				cellIv.setTag('1');
				cellIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			cellIv.setImageBitmap(bm);			
	}
	/**
	 * Holds the picture and caption views of one cell, stored as the cell's tag.
	 */
	class ViewHoder{
		public ImageView iv=null;
		public TextView tv=null;
		public ViewHoder(ImageView iv,TextView tv){
			this.iv=iv;
			this.tv=tv;
		}
	}

}
