package net.telvonix.mobile.note.dao;

import net.telvonix.mobile.note.bean.Note;

/**
 * 笔记本数据访问。列表查询的结果放入 NoteApp(LISTADAPTER、HEAD、NOTECOUNT)供列表显示。
 */
public interface NoteDao {

	/**
	 * 新增一条笔记
	 *
	 * @return 新记录的id
	 */
	int insert(Note note);

	/**
	 * 按id修改笔记
	 */
	void update(Note note);

	/**
	 * 按id删除笔记
	 */
	void delete(String id);

	/**
	 * 按条件查询一条笔记,没有时返回null
	 */
	Note query(String selection, String[] selectionArgs);

	/**
	 * 按条件查询笔记并填充列表数据
	 */
	void querySomeNotes(String selection, String[] selectionArgs);

	/**
	 * 查询全部笔记并填充列表数据,条件为null时不加条件
	 */
	void queryAll(String selection, String[] selectionArgs);
}
