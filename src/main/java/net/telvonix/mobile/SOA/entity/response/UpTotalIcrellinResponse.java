/*
 * Carries a list of UpIcrellinResponse rows next to a separate integer row count. The count is set
 * on its own and is not taken from the list's size.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.util.List;

public class UpTotalIcrellinResponse {

	private int rowLength;
	private List<UpIcrellinResponse> rows;

	public int getRowLength() {
		return rowLength;
	}
	public void setRowLength(int rowLength) {
		this.rowLength = rowLength;
	}
	public List<UpIcrellinResponse> getRows() {
		return rows;
	}
	public void setRows(List<UpIcrellinResponse> rows) {
		this.rows = rows;
	}

}
