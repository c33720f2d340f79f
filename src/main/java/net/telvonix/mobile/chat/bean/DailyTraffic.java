/*
 * Plain holder for one day's traffic record: the date split into year, month and day, two byte
 * counts and a shutdown flag, read and written only through getters and setters.
 */
package net.telvonix.mobile.chat.bean;

/**
 * 每日流量记录(traffic 表的一行)
 */
public class DailyTraffic {

	/**
	 * No range or validity check is made on the date fields; whoever fills them decides their
	 * values.
	 */
	private int year;
	private int month;
	private int day;
	private long total;// 记录时的移动数据总字节数
	private long daily;// 当日已用流量
	private int shutDown;// 1:关机时记录

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getDaily() {
		return daily;
	}

	public void setDaily(long daily) {
		this.daily = daily;
	}

	public int getShutDown() {
		return shutDown;
	}

	public void setShutDown(int shutDown) {
		this.shutDown = shutDown;
	}
}
