/*
 * Holds one chat message as six Strings: id, sender, receiver, content, accept time and read
 * status, behind plain accessors; the class is Serializable so a message can be written and read
 * back through Java serialization.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.io.Serializable;

public class ChatMessageBean implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized messages readable after compatible class
	 * changes; changing it makes earlier serialized messages fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7083165294979091373L;
	private String MSG_ID;              //消息id
	private String MSG_FROM;            //消息发送方
	private String MSG_TO;              //消息接受方
	private String MSG_CONTENT;          //消息内容
	private String MSG_ACCEPTTIME;   //消息接受时间
	private String MSG_READSTATUS;  //消息接受状态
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
