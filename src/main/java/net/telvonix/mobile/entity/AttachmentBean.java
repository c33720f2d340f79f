/*
 * Holds a document name, a document id and a thumbnail string; the fields are package-private, so
 * classes in this package can read them without the accessors.
 */
package net.telvonix.mobile.entity;

public class AttachmentBean {

	String DOC_NAM;
	String DOC_ID;
	String thumbnail;
	public String getDOC_NAM() {
		return DOC_NAM;
	}
	public void setDOC_NAM(String dOC_NAM) {
		DOC_NAM = dOC_NAM;
	}
	public String getDOC_ID() {
		return DOC_ID;
	}
	public void setDOC_ID(String dOC_ID) {
		DOC_ID = dOC_ID;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

}
