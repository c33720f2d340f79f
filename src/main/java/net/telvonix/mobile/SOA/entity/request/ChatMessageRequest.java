/*
 * Holder of seven string values describing one chat message, each with a getter and a setter.
 */
package net.telvonix.mobile.SOA.entity.request;

public class ChatMessageRequest {

	/**
	 * These fields are public as well as having accessors, so code can write them directly and
	 * bypass the setters. Both routes change the same value, and neither one checks it.
	 */
	public String MSG_POSITION;
	public String MSG_ID;
	public String MSG_FROM;
	public String MSG_TO;
	public String MSG_CONTENT;
	/**
	 * The accept time and read status are plain strings, so this class enforces no date format and
	 * no status value.
	 */
	public String MSG_ACCEPTTIME;
	public String MSG_READSTATUS;

	public String getMSG_POSITION() {
		return MSG_POSITION;
	}

	public void setMSG_POSITION(String mSG_POSITION) {
		MSG_POSITION = mSG_POSITION;
	}

	public String getMSG_ID() {
		return MSG_ID;
	}

	public void setMSG_ID(String msg_id) {
		MSG_ID = msg_id;
	}

	public String getMSG_FROM() {
		return MSG_FROM;
	}

	public void setMSG_FROM(String msg_from) {
		MSG_FROM = msg_from;
	}

	public String getMSG_TO() {
		return MSG_TO;
	}

	public void setMSG_TO(String msg_to) {
		MSG_TO = msg_to;
	}

	public String getMSG_CONTENT() {
		return MSG_CONTENT;
	}

	public void setMSG_CONTENT(String msg_content) {
		MSG_CONTENT = msg_content;
	}

	public String getMSG_ACCEPTTIME() {
		return MSG_ACCEPTTIME;
	}

	public void setMSG_ACCEPTTIME(String msg_accepttime) {
		MSG_ACCEPTTIME = msg_accepttime;
	}

	public String getMSG_READSTATUS() {
		return MSG_READSTATUS;
	}

	public void setMSG_READSTATUS(String msg_readstatus) {
		MSG_READSTATUS = msg_readstatus;
	}

}
