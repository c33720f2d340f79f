package net.telvonix.mobile.SOA.entity.response;

import java.io.Serializable;

/**
 * 检查结果选项(RES_DSC),如 {"value":"0","name":"OK"}
 */
public class ResDecValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;

	private String name;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
