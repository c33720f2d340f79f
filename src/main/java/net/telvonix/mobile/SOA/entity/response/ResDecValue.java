/*
 * Declares no fields, only a fixed serialVersionUID.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.io.Serializable;

/**
 * 检查结果选项(RES_DSC)
 */
public class ResDecValue implements Serializable {

	private static final long serialVersionUID = 1L;
}
