package net.telvonix.mobile.SOA.entity.response;

import java.io.Serializable;

/**
 * Of the sample keys below, only RES_DSC has a field here. Serializing this bean fails unless
 * ResDecValue is serializable too.
 */
public class IcIsdParamBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * "ISD_NO" : 1,
	 * "ISD_DSC" : "描述",
	 * "CHK_TYP" : "1",
	 * "JUDGE_DSC" : "",
	 * "VAL_DSC" : "",
	 * "CHK_DTM" : "2016/03/04 00:00:00",
	 * "RES_DSC" : [ {
	 * "value" : "0",
	 * "name" : "OK"
	 * }, {
	 * "value" : "2",
	 * "name" : "NG"
	 * }, {
	 * "value" : "1",
	 * "name" : "UNKONW"
	 * } ],
	 * "ITEM_HELP" : "item_lincmt",
	 * "IPT_ID" : 1,
	 * "MGRCHANNEL_TYP" : "nutaddtyp",
	 * "IPT_SHT" : "润滑油箱更换",
	 * "IPT_DSC" : "更换润滑油箱",
	 * " six" : "MAINTAIN_HAM",
	 * "ISD_DM" : "",
	 * "ITEM_NO" : 201612231
	 */

	private ResDecValue res_DSC;

	public ResDecValue getRes_DSC() {
		return res_DSC;
	}

	public void setRes_DSC(ResDecValue res_DSC) {
		this.res_DSC = res_DSC;
	}
}
