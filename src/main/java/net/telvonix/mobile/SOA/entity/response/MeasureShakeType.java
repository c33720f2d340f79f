/*
 * Maps a unit string to one of three constants by substring match.
 */
package net.telvonix.mobile.SOA.entity.response;

public enum MeasureShakeType {
	JSD("每秒方","/s2","/S2","/S²","/s²"), //加速度
	SD("每秒","/s","/S"),
	WY("");//位移的单位还没有确定
	
	String[] values;
	
	MeasureShakeType(String...values)
	{
		this.values = values;
	}
	
	/**
	 * 根据返回的数据获取对应的类型
	 */
	public static MeasureShakeType getShakeType(String data){
		// Null or blank input gives JSD; JSD's markers are tested before SD's because "/s2" also
		// contains "/s", so "10/s2" gives JSD, "10/s" gives SD, and anything else gives WY.
		if(data == null || data.trim().length() == 0) return JSD;
		for(String type:JSD.values){
			if(data.contains(type)) return JSD;
		}
		for(String type:SD.values){
			if(data.contains(type)) return SD;
		}
		return WY;
	}
}
