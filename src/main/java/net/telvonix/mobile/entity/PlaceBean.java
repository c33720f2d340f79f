package net.telvonix.mobile.entity;

/**
 * Public text fields with no accessors; coordinates must be parsed before arithmetic.
 */
public class PlaceBean {

	public String id;// id
	public String time;// 时间
	public String userId;// 用户id
	public String latitude;// 纬度
	public String longitude;// 经度
	public String altitude;// 高度
	public String taskNo;//箱柜编号
	public String distance;// 与上次位置的距离
	public String speed;// 速度

}
