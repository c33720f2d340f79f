/*
 * Carries a list of UpTaskResponse rows next to a separate integer row count. The count is set on
 * its own and is not taken from the list's size.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.util.List;

public class UpTotalTaskResponse {

	private int rowLength;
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
