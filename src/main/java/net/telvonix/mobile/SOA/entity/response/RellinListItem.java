/*
 * Holds one record-list row as public String fields and exposes them through getters, two of which
 * derive values from rellSta and flgTyp.
 */
package net.telvonix.mobile.SOA.entity.response;

/**
 * 巡检记录列表
 */
public class RellinListItem {
	public String relNo;
	public String isdNo;
	public String iptNo;
	public String valDsc;
	public String jgDsc;  // 总结
	public String chkDtm;
	public String nowDtm;
	public String rellSta; // N 表示未检
	public String flgTyp;

	/**
	 * Gives "0" only when rellSta is exactly "N"; null or any other value, e.g. "C", gives "1".
	 */
	public String getUploadFlg() {
		return "N".equals(rellSta) ? "0" : "1";
	}

	/**
	 * Only "N" keeps the first label; otherwise flgTyp "05" picks the second and anything else the
	 * third, including null rellSta with null flgTyp.
	 */
	public String getRellSta() {
		String re = "未检";
		if (!"N".equals(rellSta)) {
			if ("05".equals(flgTyp)) {
				re = "取消";
			} else {
				re = "已检";
			}
		}
		return formatString(re);
	}

	public String getRelNo() {
		return formatString(relNo);
	}

	public String getIsdNo() {
		return formatString(isdNo);
	}

	public String getIptNo() {
		return formatString(iptNo);
	}

	public String getValDsc() {
		return formatString(valDsc);
	}

	public String getChkDtm() {
		
		return formatString(chkDtm);
	}

	public String getJgDsc() {
		return formatString(jgDsc);
	}
	
	public String getFlgTyp() {
		return formatString(flgTyp);
	}
	/**
	 * Returns its input unchanged, so every getter that calls it returns the raw field, null
	 * included.
	 */
	private String formatString(String src)
	{
		return src;
	}
}
