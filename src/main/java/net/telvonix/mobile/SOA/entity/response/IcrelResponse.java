/*
 * Wraps a list of task rows with a separate row count. Nothing here keeps rowLength equal to the
 * size of rows, and rows stays null until it is set.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.util.List;

public class IcrelResponse {
	
	// row长度
	private int rowLength;
	// 任务型号实体类的list
	private List<UpTaskResponse> rows;

	public int getRowLength() {
		return rowLength;
	}

	public void setRowLength(int rowLength) {
		this.rowLength = rowLength;
	}

	public List<UpTaskResponse> getRows() {
		return rows;
	}

	public void setRows(List<UpTaskResponse> rows) {
		this.rows = rows;
	}
	
}
