/*
 * Describes one picture or folder for display: name, canonical path, length and modification time.
 * For folders it also holds counts of contained folders and pictures and the first picture's path.
 * Helpers format size and date, and name new photos.
 */
package net.telvonix.mobile.photo.entity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.telvonix.mobile.SOA.util.Session;

/**
 * 文件信息类，不进行图片存储
 * 用于图片或文件夹
 */
public class FileInf implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private boolean f_isPic = false;
	private String f_name = null;		
	private String f_path = null;
	private long f_size = 0;
	private long f_dateMills = 0;
	//包含信息
	private int f_hasFolCount = 0;
	private int f_hasPicCount = 0;
	private String f_firstPicPath = null;
	//图片文件构造函数
	public FileInf(File f){
		
		// If getCanonicalPath throws, only the name is set: the path stays null and the object
		// reads as a non-picture.
		try {
			
			f_name = f.getName();
			f_path = f.getCanonicalPath();
			f_size = f.length();
			f_dateMills = f.lastModified();
			f_isPic = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	};
	//文件夹构造函数
	public FileInf(File f,int pic,int fol,String pat){
		
		try {
			
			f_isPic = false;
			f_name = f.getName();
			f_path = f.getCanonicalPath();
			f_size = f.length();
			f_dateMills = f.lastModified();
			f_hasPicCount = pic;
			f_hasFolCount = fol;
			f_firstPicPath = pat;
		} catch (IOException e) {
			e.printStackTrace();
		}
	};
	
	public boolean isF_isPic() {
		return f_isPic;
	}

	public String getF_name() {
		return f_name;
	}

	public String getF_path() {
		return f_path;
	}

	public long getF_size() {
		return f_size;
	}
	
	/**
	 * Below 1024 bytes prints B, above 1048576 prints M, and the rest prints K. For 2621440 bytes,
	 * integer division gives 2560, then 2.50 M.
	 */
	public String getFormatSize() {
		if(f_size<1024){
			return "大小："+f_size+" B";		
		}else if(f_size>1024*1024){
			return "大小："+String.format("%.2f", f_size/1024/1024.0f)+" M";
		}else{
			return "大小："+String.format("%.2f", f_size/1024.0f)+" K";			
		}
	}
	
	public String getFormatDate(){						
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");
		return dateFormat.format(new Date(f_dateMills));			
	}

	public long getF_dateMills() {
		return f_dateMills;
	}

	public int getF_hasFolCount() {
		return f_hasFolCount;
	}

	public int getF_hasPicCount() {
		return f_hasPicCount;
	}

	public String getF_firstPicPath() {
		return f_firstPicPath;
	}

	//生成拍照文件名：用户名_日期_时间.jpg
	public static String getPhotoFileName() {	
		// Uses the session user's upper-cased name, or LK when no user is online.
		String userId;
		if (Session.getOnlineUser()!=null) {
			userId = Session.getOnlineUser().getUserName().toUpperCase();
		}else {
			userId = "LK";
		}
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		return userId + "_" + dateFormat.format(date) + ".jpg";
	}
	
}
