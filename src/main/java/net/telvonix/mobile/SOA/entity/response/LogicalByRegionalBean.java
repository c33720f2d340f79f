/*
 * Pairs a numeric ELC_NO with its name ELC_NAM; ELC_NO is an int, so an unset number reads as 0.
 */
package net.telvonix.mobile.SOA.entity.response;

public class LogicalByRegionalBean {
    private int  ELC_NO;
    private String  ELC_NAM;
    
	public int getELC_NO() {
		return ELC_NO;
	}
	public void setELC_NO(int eLC_NO) {
		ELC_NO = eLC_NO;
	}
	public String getELC_NAM() {
		return ELC_NAM;
	}
	public void setELC_NAM(String eLC_NAM) {
		ELC_NAM = eLC_NAM;
	}
}
