/*
 * Holds a document name and an int document id in package-private fields.
 */
package net.telvonix.mobile.entity;

public class FunjianBean {

	String DOC_NAM;
	int DOC_ID;
	public String getDOC_NAM() {
		return DOC_NAM;
	}
	public void setDOC_NAM(String dOC_NAM) {
		DOC_NAM = dOC_NAM;
	}
	public int getDOC_ID() {
		return DOC_ID;
	}
	public void setDOC_ID(int dOC_ID) {
		DOC_ID = dOC_ID;
	}
	
}
