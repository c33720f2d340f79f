/*
 * Wraps a set of rows with a separate rowLength count; the count is stored as given and is never
 * compared with the size of rows, and rows stays null until set.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.util.List;

public class IcrellinResponse 
{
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
