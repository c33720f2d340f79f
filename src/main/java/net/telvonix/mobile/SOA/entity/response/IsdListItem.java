/*
 * Holds one entry of a result-entry list as public String fields, even where the sample values are
 * numbers, with getChkTyp joining the three result descriptions.
 */
package net.telvonix.mobile.SOA.entity.response;

/**
 * （不通用）
 * 点检检验结果录入列表
 */
public class IsdListItem {
	
	public String digitsVal;//": 1,
	public String elcName;//": "平台",
	public String eclNo;//": "1",
	public String highVal;//": 100.00,
	public String hhighval;//": 80.0,
	public String isdDsc;//": "平台升降正常",
	public String isdId;//": null,
	public String isdNo;//": "1",
	public String isdSht;//": "PTSJZC##",
	public String judgeDsc;//": "（1）检查平台升降是否平顺，是否有异常声音和异味\n（2）检查平台滑轨固定是否正确; （3）检查出渣口与翻下料口对应位置", 
	public String orgNo;//": "0",
	public String res1Dsc;//": "1正常",
	public String res2Dsc;//": "2异常",
	public String res3Dsc;//": "3已修复",
	public String sta;//": "A",
	public String standVal;//": " 升降顺序正确，渣口不能露出来; 平台升降不存在严重异常",
	public String uniNam;//": "1",
	public String uniNo;//": "1",
	public String mgrchannelTypNo; //": "0102", //巡检类型编号  类似单点巡检
	public String mgrchannelTypName; //"mgrchannelTypName": "类似单点巡检"
	public String lowVal; //": 15,
	public String llowVal;//": 20,

	/**
	 * Skips null or empty parts and adds ";" only after res1Dsc and res2Dsc; e.g. "A","B","C"
	 * gives "A;B;C", "A",null,"C" gives "A;C", "A","B",null gives "A;B;" with a trailing
	 * separator, and all empty gives "".
	 */
	public String getChkTyp()
	{
		StringBuilder sb = new StringBuilder();
		if(res1Dsc != null && !res1Dsc.equals("")) 
			sb.append(res1Dsc).append(";");
		if(res2Dsc != null && !res2Dsc.equals("")) 
			sb.append(res2Dsc).append(";");
		if(res3Dsc != null && !res3Dsc.equals(""))
			sb.append(res3Dsc);
		return  sb.toString();
	}

}
