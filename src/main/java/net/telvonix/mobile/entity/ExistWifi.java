/*
 * Records a remembered Wi‑Fi network: its SSID, password, WifiConnect cipher type and last
 * connection time. Equality and hashing use only SSID, so two entries for one network count as the
 * same even when their passwords or times differ. The natural order sorts by connTime, newest
 * first.
 */
package net.telvonix.mobile.entity;

import java.io.Serializable;

import net.telvonix.mobile.util.WifiConnect;

public class ExistWifi implements Serializable,Comparable<ExistWifi>{

	private static final long serialVersionUID = 1L;
	
	private String SSID;
	private String pwd;
	private WifiConnect.WifiCipherType wifiCipherType;
	private long connTime;//最后连接时间
    public String getSSID() {
		return SSID;
	}
	public void setSSID(String sSID) {
		SSID = sSID;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public WifiConnect.WifiCipherType getWifiCipherType() {
		return wifiCipherType;
	}
	public void setWifiCipherType(WifiConnect.WifiCipherType wifiCipherType) {
		this.wifiCipherType = wifiCipherType;
	}
	
	public long getConnTime() {
		return connTime;
	}
	public void setConnTime(long connTime) {
		this.connTime = connTime;
	}
	/**
	 * Two null SSIDs count as equal, and a subclass instance never equals a plain ExistWifi
	 * because the two getClass results must match.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean flag = true;
        if (this != obj) {
        	if (obj == null) {
        		flag = false;
        	} else if (getClass() != obj.getClass()) {
        		flag = false;
        	} else {
        		final ExistWifi other = (ExistWifi) obj;
        		if (SSID == null) {
        			if (other.SSID != null) {
        				flag = false;
        			}
        		} else if (!SSID.equals(other.SSID)){
        			flag = false;
        		}
        	}
        }
		return flag;
	}
	@Override
	public int hashCode() {
		return SSID == null ? 0 : SSID.hashCode();
	}
    //按连接时间降序，后连接的排在前面
	@Override
	public int compareTo(ExistWifi another) {
		// Example: this.connTime 300 against 500 returns 1, so the newer entry sorts first; equal
		// times return 0 even for different SSIDs.
		if(this.connTime < another.connTime){
			return 1;
		}else if(this.connTime > another.connTime){
			return -1;
		}else{
			return 0;
		}
	}
	@Override
	public String toString() {
		return "ExistWifi [SSID=" + SSID + ", pwd=" + pwd + ", wifiCipherType="
				+ wifiCipherType + "]";
	}
	
}
