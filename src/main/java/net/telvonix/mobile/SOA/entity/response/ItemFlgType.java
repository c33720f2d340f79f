/*
 * Plain key/value pair with accessors. A fixed serialVersionUID keeps already-saved objects
 * readable after compatible changes to the class.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.io.Serializable;

/**
 * 处理类型(同步数据 abnFlg),key 为类型编码,value 为显示文字。
 * 以对象序列化方式保存在配置文件(abFlg)中,所以需要可序列化。
 */
public class ItemFlgType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
