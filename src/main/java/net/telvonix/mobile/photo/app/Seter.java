/*
 * Holds the settings in one lazily created shared instance: queue size, timeout, home folder and
 * recycle flag. The constructor creates the home folder on disk if absent, while setPath only
 * stores the new value.
 */
package net.telvonix.mobile.photo.app;

import java.io.File;

import net.telvonix.mobile.photo.util.FileUtils;

public class Seter {
	
	//---------------------------------设置参数---------------------------
	//队列大小
	public int size = 0;
	//超时时间
	public int time = 1500;
	//主目录
	private String path = "";
	//是否为回收站模式
	public boolean recy = false;
	private static Seter seter = null;		
	//单例，构造时确保主目录存在
	private Seter(){
				
		path = new File(FileUtils.getUserPicPath()).getAbsolutePath();
		File file = new File(path);
		if (! file.exists()) {
			file.mkdirs();
		}
		
	};	
	//获得主目录
	public String getPath() {
		return path;
	}
	//修改主目录
	public void setPath(String tempPath) {
		this.path = tempPath;
	}
		
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		seter = null;
	}
	//获得设置信息
	public static Seter getSeter(){		
		if (seter==null) {
			seter = new Seter();
		}		
		return seter;
	}	
}
