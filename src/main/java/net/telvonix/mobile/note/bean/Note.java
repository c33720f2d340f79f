/*
 * Bean for one notebook entry: an integer id, title, body, save time, remark and saving user, with
 * getters and setters only.
 */
package net.telvonix.mobile.note.bean;

/**
 * 笔记。id 为 0 表示尚未保存到数据库。
 */
public class Note {

	/**
	 * NoteDao.update matches rows by this id, and insert returns the value to store here.
	 */
	private int id;
	private String title;// 标题
	private String note;// 内容
	/**
	 * The list sorts this string as text, so text order equals time order only with the
	 * zero-padded, fixed-width format shown.
	 */
	private String createDate;// 保存时间 yyyy年MM月dd日 HH:mm:ss
	private String mark;// 备注
	private String userid;// 保存人(登录名)

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
