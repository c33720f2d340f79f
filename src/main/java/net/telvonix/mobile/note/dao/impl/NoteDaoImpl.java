/*
 * Stores notes in the NOTE table of the app database. The constructor opens the shared database
 * and creates the table if needed, and every other method relies on that. insert, update and
 * delete map a Note to columns through toValues. query returns the first matching row as a Note.
 * querySomeNotes and queryAll both rebuild NoteApp's shared list, head list and count through
 * fillList.
 */
package net.telvonix.mobile.note.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.note.NoteApp;
import net.telvonix.mobile.note.bean.Note;
import net.telvonix.mobile.note.dao.NoteDao;

/**
 * 笔记表 NOTE,存放在应用的数据库中
 */
public class NoteDaoImpl implements NoteDao {

	private static final String DB_TABLE = "NOTE";

	// 笔记表的建表语句,表不存在时创建
	private static final String createNoteTable = "create table if not exists " + DB_TABLE + "(" +
			"id integer primary key autoincrement," +
			"title varchar2(255)," +
			"note text," +
			"createDate varchar2(40)," +
			"mark varchar2(255)," +
			"userid varchar2(40))";

	private SQLiteDatabase db;

	public NoteDaoImpl(Context context) {
		db = MyApplication.getDbHelper().open();
		db.execSQL(createNoteTable);
	}

	@Override
	public int insert(Note note) {
		// db.insert gives the new row id, or -1 on failure, and the cast narrows that long to int.
		return (int) db.insert(DB_TABLE, null, toValues(note));
	}

	@Override
	public void update(Note note) {
		// Rows are matched by the note's id; an unsaved note with id 0 matches no row, because
		// autoincrement ids start at 1.
		db.update(DB_TABLE, toValues(note), "id=?", new String[]{String.valueOf(note.getId())});
	}

	@Override
	public void delete(String id) {
		db.delete(DB_TABLE, "id=?", new String[]{id});
	}

	@Override
	public Note query(String selection, String[] selectionArgs) {
		Note note = null;
		// Null columns select every column; if several rows match, only the first is read, and
		// with no order given that row is not fixed.
		Cursor cursor = db.query(DB_TABLE, null, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				note = new Note();
				note.setId(cursor.getInt(cursor.getColumnIndex("id")));
				note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				note.setNote(cursor.getString(cursor.getColumnIndex("note")));
				note.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
				note.setMark(cursor.getString(cursor.getColumnIndex("mark")));
				note.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
		return note;
	}

	@Override
	public void querySomeNotes(String selection, String[] selectionArgs) {
		fillList(selection, selectionArgs);
	}

	@Override
	public void queryAll(String selection, String[] selectionArgs) {
		fillList(selection, selectionArgs);
	}

	/**
	 * 按保存时间倒序查询,每天的笔记前插入一行日期分隔行。
	 * 分隔行的 createDate 与 HEAD 中同位置的日期相同,笔记行的 createDate 是完整时间;
	 * NOTECOUNT 只计笔记条数。
	 */
	private void fillList(String selection, String[] selectionArgs) {
		// Cleared first, so each call replaces the shared list instead of appending to it.
		NoteApp.LISTADAPTER.clear();
		NoteApp.HEAD.clear();
		NoteApp.NOTECOUNT = 0;

		String[] columns = new String[]{"id", "title", "createDate"};
		// Text sort on createDate gives newest first because the stored format runs from year down
		// in fixed width; id desc orders notes saved in the same second.
		Cursor cursor = db.query(DB_TABLE, columns, selection, selectionArgs, null, null, "createDate desc, id desc");
		if (cursor != null) {
			String lastDay = null;
			while (cursor.moveToNext()) {
				String createDate = cursor.getString(cursor.getColumnIndex("createDate"));
				// 日期部分,如 2016年03月04日
				int index = createDate.indexOf(' ');
				// With no space, or a space at position 0, the whole string is used as the day.
				String day = index > 0 ? createDate.substring(0, index) : createDate;

				// Sorted rows keep each day's notes together, so a header is added only when the
				// day changes. Example: two notes on one day and one on the day before give
				// header, note, note, header, note: HEAD then has five entries and NOTECOUNT is 3.
				if (!day.equals(lastDay)) {
					Map<String, String> head = new HashMap<String, String>();
					head.put("createDate", day);
					NoteApp.LISTADAPTER.add(head);
					NoteApp.HEAD.add(day);
					lastDay = day;
				}

				Map<String, String> item = new HashMap<String, String>();
				item.put("id", String.valueOf(cursor.getInt(cursor.getColumnIndex("id"))));
				item.put("title", cursor.getString(cursor.getColumnIndex("title")));
				item.put("createDate", createDate);
				NoteApp.LISTADAPTER.add(item);
				// One HEAD entry per list row, headers included, keeps HEAD indexes aligned with
				// LISTADAPTER.
				NoteApp.HEAD.add(day);
				NoteApp.NOTECOUNT++;
			}
			cursor.close();
		}
	}

	private ContentValues toValues(Note note) {
		// id is left out, so insert lets SQLite assign it and update never changes it.
		ContentValues values = new ContentValues();
		values.put("title", note.getTitle());
		values.put("note", note.getNote());
		values.put("createDate", note.getCreateDate());
		values.put("mark", note.getMark());
		values.put("userid", note.getUserid());
		return values;
	}
}
