/*
 * Records the device's daily network traffic in the traffic table, one row per calendar day, and
 * rebuilds a month's day-by-day list for display. insertBean derives the day's usage from the
 * newest earlier row, accounting for a reset counter after shutdown and adding to the same day's
 * earlier usage, then replaces that day's row. getAll reads the month's rows newest first and
 * fills days without a row with zero entries.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.chat.bean.DailyTraffic;

public class TrafficDao {

	private Context context;

	private SQLiteDatabase db;

	public TrafficDao(Context context){
		this.context = context;
		db = MyApplication.getDbHelper().open();
	}

	/**
	 * 添加记录
	 */
	public boolean insertBean(DailyTraffic data){
		boolean bool = true;
		DailyTraffic top = getTopRecord();

		ContentValues cv = new ContentValues();
		cv.put("year", data.getYear());
		cv.put("month", data.getMonth());
		cv.put("day", data.getDay());
		cv.put("shutdown", data.getShutDown());
		cv.put("total", data.getTotal());
		if(top == null){
			cv.put("daily", data.getTotal());
		}else{
			long daily = 0;
			// After a shutdown the running total restarts, so the whole new total is the usage;
			// otherwise usage is the growth since the last record. Example: last total 500 with
			// daily 200 on the same day, new total 800, no shutdown: daily = 300 + 200 = 500.
			if(top.getShutDown() == 1)
				daily = data.getTotal();
			else
				daily = data.getTotal()-top.getTotal();
			if(top.getDay() == data.getDay())
				daily = daily+top.getDaily();
			cv.put("daily", daily);
		}
		//清除旧记录
		String sql = "delete from traffic where year="+data.getYear()+" and month"+"="+data.getMonth()+" and day="+data.getDay();
		// Deleting the day's old row before inserting keeps one row per date, so the saved daily
		// already includes earlier usage from that day.
		db.execSQL(sql);
		//插入新记录
		long insertId = db.insert("traffic", null, cv);
		// SQLiteDatabase.insert returns -1 on failure, which becomes false.
		if(insertId == -1){
			bool = false;
		}
		return bool;
	}

    /**
     * 获取指定年月从指定日期倒序至1日的每日流量，无记录的日期补0
     */
	public ArrayList<DailyTraffic> getAll(int year,int month,int day){
		ArrayList<DailyTraffic> temList2 = querySome(year, month);

		ArrayList<DailyTraffic> tmpList = null;
		// Returns null, not an empty list, when the month has no rows.
		if(temList2 == null)
			return tmpList;
		tmpList = new ArrayList<DailyTraffic>();
		for (int i = 0; i < temList2.size(); i++) {
			DailyTraffic item = temList2.get(i);
			System.out.println(item.getYear()+"-"+item.getMonth()+"-"+item.getDay()+"-"+item.getShutDown()+"   "+item.getTotal()+"--"+item.getDaily());
		}
		int index = 0;
		for (int i = day; i > 0; i--) {
			// Walks days from day down to 1 while stepping through the rows, which come in
			// descending id order; a row is matched only if its day equals the current day.
			// Example: day = 5 with rows for days 5 and 3 gives 5 (row), 4 (zero), 3 (row), 2
			// (zero), 1 (zero). Once the last row is reached index stays on it.
			if(i == temList2.get(index).getDay()){
				tmpList.add(temList2.get(index));
				if(index < temList2.size()-1)
					index++;
			}else{
				DailyTraffic flow = new DailyTraffic();
				flow.setYear(year);
				flow.setMonth(month);
				flow.setDay(i);
				flow.setShutDown(0);
				flow.setTotal(0L);
				flow.setDaily(0L);
				tmpList.add(flow);
			}
		}
		return tmpList;
	}

	/**
	 * 获取最新的一条记录
	 */
	private DailyTraffic getTopRecord(){
		// Descending id with LIMIT 0,1 gives the row with the highest id, or null through map2Bean
		// when the table is empty.
		String sql = "select * from traffic order by id desc,id limit 0,1";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<DailyTraffic> list = map2Bean(cursor);
		if(list != null)
			return list.get(0);
		return null;
	}

	/**
	 * 查询所有记录
	 */
	private ArrayList<DailyTraffic> queryAll(){
		String sql = "select * from traffic order by id desc";
		Cursor cursor = db.rawQuery(sql, null);
		return map2Bean(cursor);
	}

	/**
	 * 查询月份下的所有记录
	 */
	private ArrayList<DailyTraffic> querySome(int year,int month){
		String sql = "select * from traffic where year="+year+" and month="+month+" order by id desc";
		Cursor cursor = db.rawQuery(sql, null);
		return map2Bean(cursor);
	}

	private ArrayList<DailyTraffic> map2Bean(Cursor cursor){
		ArrayList<DailyTraffic> list = null;
		if(cursor != null){
			int resultCounts = cursor.getCount();
			// Returns null when there are no rows; the cursor is closed either way.
			if(resultCounts != 0 && cursor.moveToFirst()){
				list = new ArrayList<DailyTraffic>();
				for (int i = 0; i < resultCounts; i++) {
					DailyTraffic item = new DailyTraffic();
					item.setYear(cursor.getInt(cursor.getColumnIndex("year")));
					item.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
					item.setDay(cursor.getInt(cursor.getColumnIndex("day")));
					item.setShutDown(cursor.getInt(cursor.getColumnIndex("shutdown")));
					item.setTotal(cursor.getLong(cursor.getColumnIndex("total")));
					item.setDaily(cursor.getLong(cursor.getColumnIndex("daily")));
					list.add(item);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return list;
	}
}
