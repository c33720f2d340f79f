/*
 * Builds the app's pop-up dialogs: an information card for a picture or folder, a per-item action
 * menu (details, delete, take photo) in two variants, and a sort picker. Each method builds an
 * AlertDialog and makes its window translucent and shifted vertically. It then shows the dialog
 * and schedules a Timer task that closes it after 5500 ms if it is still open. Both menus reuse
 * showInf for their first item.
 */
package net.telvonix.mobile.photo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.telvonix.mobile.R;
import net.telvonix.mobile.photo.entity.FileInf;
import net.telvonix.mobile.photo.operator.AsyImgLoader;
import net.telvonix.mobile.photo.operator.FileOperator;

public class MenuDlg {

	public static final int SORT = 1;
	public static final int ABOUT = 2;
	public static final int FRUSH = 3;
	public static final int SETER = 4;
		
	//选中的图片，要显示图片，外来图片可能过大	
	protected static void setImage(Bitmap bm,final ImageView  cellIv){
		
		// Puts the shorter bitmap side in min and the longer in max. For 300x600, sc is 2.0, which
		// is above 1.5, so the view switches to CENTER_INSIDE to fit the whole image. A 400x500
		// bitmap (1.25) keeps the view's current scale type.
		int min = bm.getWidth();
		int temp = bm.getHeight();
		int max = min;
		if (max<temp) {
			max = temp;
			min = max==temp? min: temp;
		} else {
			min = temp;
		}
		
		float sc = (float)max/(float)min;
		if (sc>1.5) {			
			cellIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		cellIv.setImageBitmap(bm);	
	};	
	
	//基础功能----------------------------------------------------------------------------------------------
	//显示信息弹窗
	public static void showInf(Activity aty,String url,AsyImgLoader ai){
		
		// Uses the single-File constructor, so the card always takes the picture branch below,
		// with no folder counts.
		FileInf fi = new FileInf(new File(url));
		showInf(aty, fi, ai);
	}
	
	//显示信息弹窗
	public static void showInf(Activity aty,FileInf fi,AsyImgLoader ai){
		
		LayoutInflater inflater = aty.getLayoutInflater();  
		View layout = inflater.inflate(R.layout.dialog, (ViewGroup) aty.findViewById(R.id.dialog)); 
			
		ImageView dgIv = (ImageView)layout.findViewById(R.id.digIv_inf);  
		ImageView dgIvChild = (ImageView)layout.findViewById(R.id.digIv_Child);  
		TextView dgTvN = (TextView)layout.findViewById(R.id.digTv_name);  
		TextView dgTvS = (TextView)layout.findViewById(R.id.digTv_size); 
		TextView dgTvT = (TextView)layout.findViewById(R.id.digTv_time);  
		TextView dgTvP = (TextView)layout.findViewById(R.id.digTv_path); 
		
		String tile = "";
		dgTvN.setText("名称："+fi.getF_name());
		Bitmap bm = null;
		if (fi.isF_isPic()) {	
			
			tile += "图片信息";
			// loadBitmap is handed a CallBackLoadImg bound to the same view. A non-null return is
			// applied at once through setImage.
			bm = ai.loadBitmap(fi.getF_path(), ai.new CallBackLoadImg(dgIv));
			if(bm!=null){
				setImage(bm,dgIv);
			}
			dgTvS.setText(fi.getFormatSize()+"  /  "+ai.getMapSize(fi.getF_path()));				
		}else {
			
			tile += "目录信息";
			dgIv.setImageResource(R.drawable.folder);
			//内容编译
			String stataStr = "";
			// A folder count is shown only from 1 to 1999, and pictures whenever there is at least
			// one. With neither, the fallback text is used.
			int fol = fi.getF_hasFolCount();
			int pic = fi.getF_hasPicCount();
			if (fol>0&&fol<2000){
				stataStr += fol+"文件夹    ";		
			}	
			if (pic>0){
				stataStr += pic+"图片文件";		
				bm = ai.loadBitmap(fi.getF_firstPicPath(), ai.new CallBackLoadImg(dgIvChild));
				if (bm!=null){
					dgIvChild.setImageBitmap(bm);
					dgIvChild.setBackgroundResource(R.drawable.img_bound);
				}
			}		
			if (stataStr.isEmpty()) {
				dgTvS.setText("内部：无目录或是图片文件..");
			}else {
				dgTvS.setText("内部:"+stataStr);
			}
			
		}
		dgTvT.setText("时间："+fi.getFormatDate());
		dgTvP.setText("路径："+fi.getF_path());
		
		final AlertDialog dig = new AlertDialog.Builder(aty)
		.setTitle(tile).setView(layout)
		.setPositiveButton("确定", null).create(); 
			
		// Attributes are set between create() and show(): alpha 0.85 makes the card translucent,
		// and y shifts it 100 px off the vertical centre.
		Window wid = dig.getWindow();  
		wid.setGravity(Gravity.CENTER_VERTICAL);  		
		WindowManager.LayoutParams  ls = wid.getAttributes();  
		ls.alpha = 0.85f;  
		ls.y = 100;  
		ls.gravity = Gravity.CENTER_VERTICAL;
		wid.setAttributes(ls);  		
		dig.show();		
		// Closes the card after 5.5 seconds unless it was already dismissed. A new Timer is
		// created on each call.
		new Timer().schedule(new TimerTask(){
			@Override
			public void run() {				
				if (dig.isShowing()) {
					dig.dismiss();
				}	
			}
		},5500);
		
	};
	
	//弹出序列菜单
	public static void popMenu(final Activity aty,int pos,
			final AsyImgLoader ai,final List<String> lis){
	
		// pos must be a valid index into the caller's list. The single-File constructor makes the
		// item a picture.
		final FileInf fi = new FileInf(new File(lis.get(pos)));
		final AlertDialog dig = new AlertDialog.Builder(aty)
		.setTitle(fi.getF_name()).setItems(new String[]{"详情","删除","拍照"},
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					boolean result = false;					
					switch (which) { 
					case 0:
						showInf(aty, fi, ai);
						break;
					case 1://删除
						// File.delete removes a file or an empty folder and returns false
						// otherwise.
						result = new File(fi.getF_path()).delete();							
						if(result) {
							aty.equals(null);		
						}
						break;
					case 2:
						// For a picture, the path is cut back to its parent folder, so
						// /sd/pics/a.jpg becomes /sd/pics/ followed by the generated photo name.
						String path = fi.getF_path();
						if (fi.isF_isPic()) {
							path = path.substring(0,path.lastIndexOf("/"));
						}
						path += "/"+fi.getPhotoFileName();
						// The new path is added to the caller's list before the camera starts with
						// request code 1. EXTRA_OUTPUT gives the camera app the target file.
						lis.add(path);
						File fp = new File(path);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fp));
						aty.startActivityForResult(intent, 1);
						break;
					default:
						break;
					} 
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).create();

		Window wid = dig.getWindow();  
		wid.setGravity(Gravity.CENTER_VERTICAL);  		
		WindowManager.LayoutParams  ls = wid.getAttributes();  
		ls.alpha = 0.7f;  
		ls.y = 150;  
		ls.gravity = Gravity.CENTER_VERTICAL;
		wid.setAttributes(ls);  		
		dig.show();		
		new Timer().schedule(new TimerTask(){
			@Override
			public void run() {				
				if (dig.isShowing()) {
					dig.dismiss();
				}	
			}
		},5500);

	};
	
	//弹出序列菜单
	public static void popMenu(final Activity aty,final FileInf fi,
			final AsyImgLoader ai,final FileOperator fo){
		
		final AlertDialog dig = new AlertDialog.Builder(aty)
		.setTitle(fi.getF_name()).setItems(new String[]{"详情","删除","拍照"},
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					boolean result = false;					
					switch (which) { 
					case 0:
						showInf(aty, fi, ai);
						break;
					case 1://删除
						result = false;
						// Pictures go to delFile and folders go to delFiles. In explore mode the
						// home folder from Seter is refused and false is passed; otherwise true is
						// passed. A refusal leaves result false.
						if (fi.isF_isPic()) {							
							result = fo.delFile(fi.getF_path());
						} else {
							if (fo.isExplore) {//资料管理
								if (fi.getF_path().equals(Seter.getSeter().getPath())) {
									Toast.makeText(aty, "不可删除系统文件夹", Toast.LENGTH_LONG)
									.show();
								} else {
									result = fo.delFiles(fi.getF_path(), false);
								}
							} else {
								result = fo.delFiles(fi.getF_path(), true);
							}
						}
						if(result) {
							aty.equals(null);		
						}
						break;
					case 2:
						// Builds the photo path as the list variant does, but only the camera
						// intent receives it.
						String path = fi.getF_path();
						if (fi.isF_isPic()) {
							path = path.substring(0, path.lastIndexOf("/"));
						}
						path += "/" + FileInf.getPhotoFileName();
						System.out.println(path);
						File fp = new File(path);
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(fp));
						aty.startActivityForResult(intent, 1);
						break;
					default:
						break;
					} 
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).create();

		Window wid = dig.getWindow();  
		wid.setGravity(Gravity.CENTER_VERTICAL);  		
		WindowManager.LayoutParams  ls = wid.getAttributes();  
		ls.alpha = 0.7f;  
		ls.y = 150;  
		ls.gravity = Gravity.CENTER_VERTICAL;
		wid.setAttributes(ls);  		
		dig.show();	
		new Timer().schedule(new TimerTask(){
			@Override
			public void run() {				
				if (dig.isShowing()) {
					dig.dismiss();
				}	
			}
		},5500);

	};
	
	//排序
	public static void sortMenu(final Activity aty,final FileOperator fo){
		
		final AlertDialog dig = new AlertDialog.Builder(aty)
		.setTitle("排序选择").setIcon(R.drawable.sort)
		.setItems(new String[]{"文件名","大小","时间"},
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The picker closes first, then the index (0 name, 1 size, 2 time) goes to
					// sortFilter.
					dialog.dismiss();
					fo.sortFilter(which);
					aty.toString();
				}
			}).setNegativeButton("取消", null).create();
			
		Window wid = dig.getWindow();  
		// Anchored to the bottom edge and lifted 600 px, unlike the centred item dialogs.
		wid.setGravity(Gravity.BOTTOM);  		
		WindowManager.LayoutParams  ls = wid.getAttributes();  
		ls.alpha = 0.75f;  
		ls.y = 600;  
		ls.gravity = Gravity.BOTTOM;
		wid.setAttributes(ls);  		
		dig.show();	
		new Timer().schedule(new TimerTask(){
			@Override
			public void run() {				
				if (dig.isShowing()) {
					dig.dismiss();
				}	
			}
		},5500);

	};
	
}
