/*
 * Bundles the lists that make up one patrol sync payload: devices, measurement points,
 * identification codes, routes, route points and flag types. Each setter stores the list reference
 * it is given, with no copy, and each getter returns that same reference, so a list stays null
 * until its setter is called.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.util.List;

/**
 * 巡视同步实体
 * 
 * 
 */
public class SynchronousResponse {

	private List<IsdListItem> isdList;
	private List<IptListItem> iptList;
	/**
	 * Its element type is RegionLinBean; getIptLinList and setIptLinList are the accessors that
	 * read and write this field.
	 */
	private List<RegionLinBean> iptLinList;
	private List<IrtMstBean> irtList;
	private List<IrtLinBean> irtLinList;
	private List<ItemFlgType> abnFlg;

	/** 设备信息 */
	public List<IsdListItem> getIsdList() {
		return isdList;
	}

	public void setIsdList(List<IsdListItem> isdList) {
		this.isdList = isdList;
	}

	/** 测点信息 */
	public List<IptListItem> getIptList() {
		return iptList;
	}

	public void setIptList(List<IptListItem> iptList) {
		this.iptList = iptList;
	}

	/** 识别码 */
	public List<RegionLinBean> getIptLinList() {
		return iptLinList;
	}

	public void setIptLinList(List<RegionLinBean> IptLinList) {
		this.iptLinList = IptLinList;
	}

	/** 巡检路线信息 */
	public List<IrtMstBean> getIrtList() {
		return irtList;
	}

	public void setIrtList(List<IrtMstBean> irtList) {
		this.irtList = irtList;
	}

	/** 巡检路线点信息 */
	public List<IrtLinBean> getIrtLinList() {
		return irtLinList;
	}

	public void setIrtLinList(List<IrtLinBean> irtLinList) {
		this.irtLinList = irtLinList;
	}

	/** 标识 */
	public List<ItemFlgType> getAbnFlg() {
		return abnFlg;
	}

	public void setAbnFlg(List<ItemFlgType> abnFlg) {
		this.abnFlg = abnFlg;
	}

}
