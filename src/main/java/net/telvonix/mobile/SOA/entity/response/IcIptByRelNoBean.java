/*
 * Holds one inspection-item row for a work order: task time, name and type, plus the item's
 * identifiers and texts, all as strings. Two beans are equal when IPT_NO and REL_NO match, and
 * hashCode uses the same pair, so the bean works as a key in hash sets and maps.
 */
package net.telvonix.mobile.SOA.entity.response;

public class IcIptByRelNoBean {
	/**
	 * "tskDtm" : "2016/07/28 08:31:41",
	 * -- 工单任务下达时间
	 * "relSht" : "设备检查",
	 * -- 工单任务名称
	 * "irtSht" : "周期检查",
	 * -- 工单任务类型
	 *
	 */
	private String tskDtm;
	private String relSht;
	private String irtSht;
	/**
	 * IPT_ID : 88
	 * REL_NO : 6001
	 * IPT_NO : 1051
	 * IPT_SHT : "检测项目"
	 * IPT_NOT : "IPT_NOT"
	 * LIN_SEQ : "LIN_SEQ"
	 * IPT_DSC : "项目描述"
	 * IRT_NO : 1003
	 * IRT_SHT : "检测项目类型"
	 */

	private String IPT_ID;
	private String REL_NO;
	private String IPT_NO;
	private String IPT_SHT;
	private String IPT_NOT;
	private String LIN_SEQ;
	private String IPT_DSC;
	private String IRT_NO;
	private String IRT_SHT;

	public String getTskDtm() {
		return tskDtm;
	}

	public void setTskDtm(String tskDtm) {
		this.tskDtm = tskDtm;
	}

	public String getRelSht() {
		return relSht;
	}

	public void setRelSht(String relSht) {
		this.relSht = relSht;
	}

	public String getIrtSht() {
		return irtSht;
	}

	public void setIrtSht(String irtSht) {
		this.irtSht = irtSht;
	}

	public String getIPT_ID() {
		return IPT_ID;
	}

	public void setIPT_ID(String IPT_ID) {
		this.IPT_ID = IPT_ID;
	}

	public String getREL_NO() {
		return REL_NO;
	}

	public void setREL_NO(String REL_NO) {
		this.REL_NO = REL_NO;
	}

	public String getIPT_NO() {
		return IPT_NO;
	}

	public void setIPT_NO(String IPT_NO) {
		this.IPT_NO = IPT_NO;
	}

	public String getIPT_SHT() {
		return IPT_SHT;
	}

	public void setIPT_SHT(String IPT_SHT) {
		this.IPT_SHT = IPT_SHT;
	}

	public String getIPT_NOT() {
		return IPT_NOT;
	}

	public void setIPT_NOT(String IPT_NOT) {
		this.IPT_NOT = IPT_NOT;
	}

	public String getLIN_SEQ() {
		return LIN_SEQ;
	}

	public void setLIN_SEQ(String LIN_SEQ) {
		this.LIN_SEQ = LIN_SEQ;
	}

	public String getIPT_DSC() {
		return IPT_DSC;
	}

	public void setIPT_DSC(String IPT_DSC) {
		this.IPT_DSC = IPT_DSC;
	}

	public String getIRT_NO() {
		return IRT_NO;
	}

	public void setIRT_NO(String IRT_NO) {
		this.IRT_NO = IRT_NO;
	}

	public String getIRT_SHT() {
		return IRT_SHT;
	}

	public void setIRT_SHT(String IRT_SHT) {
		this.IRT_SHT = IRT_SHT;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null) {
			return false;
		}
		// Comparing exact classes means a subclass instance never equals a plain instance, even
		// with the same numbers.
		if (getClass() != obj.getClass()) {
			return false;
		}
		IcIptByRelNoBean other = (IcIptByRelNoBean) obj;
		// Calling equals on a bean whose IPT_NO is null, or whose IPT_NO matches while its REL_NO
		// is null, throws NullPointerException once the class check passes.
		if (!IPT_NO.equals(other.IPT_NO)) {
			return false;
		}
		if (!REL_NO.equals(other.REL_NO)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Null fields count as 0. Example: IPT_NO "1" (hash 49) and REL_NO "2" (hash 50) give 31 *
		// 49 + 50 = 1569.
		int result = IPT_NO == null ? 0 : IPT_NO.hashCode();
		return 31 * result + (REL_NO == null ? 0 : REL_NO.hashCode());
	}
}
