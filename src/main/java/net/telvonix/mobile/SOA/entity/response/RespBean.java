/*
 * Generic list holder. rowLength is set separately and never compared with rows.size(). rows may
 * be null if absent.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.util.List;

/**
 * 列表返回的通用数据体 {"rowLength": n, "rows": [...]}
 */
public class RespBean<T> {

	private int rowLength;// 服务端给出的记录数

	private List<T> rows;

	public int getRowLength() {
		return rowLength;
	}

	public void setRowLength(int rowLength) {
		this.rowLength = rowLength;
	}

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}
}
