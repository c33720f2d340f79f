/*
 * Carries a user id, a begin/end time pair, a separate start/end pair and an organisation number
 * for a query over time, all as Strings through plain accessors with no checks.
 */
package net.telvonix.mobile.SOA.entity.request;

public class RouteByTimeRequest {
  private String USR_ID;
  private String BEGIN_DTM;
  private String END_DTM;
  /**
   * start and end are independent of BEGIN_DTM and END_DTM; nothing here copies one pair into the
   * other.
   */
  private String start;
  private String end;
  private String orgNo;

public String getUSR_ID() {
	return USR_ID;
}

public void setUSR_ID(String uSR_ID) {
	USR_ID = uSR_ID;
}

public String getBEGIN_DTM() {
	return BEGIN_DTM;
}

public void setBEGIN_DTM(String bEGIN_DTM) {
	BEGIN_DTM = bEGIN_DTM;
}

public String getEND_DTM() {
	return END_DTM;
}

public void setEND_DTM(String eND_DTM) {
	END_DTM = eND_DTM;
}

public String getStart() {
	return start;
}

public void setStart(String start) {
	this.start = start;
}

public String getEnd() {
	return end;
}

public void setEnd(String end) {
	this.end = end;
}

public String getOrgNo() {
	return orgNo;
}

public void setOrgNo(String orgNo) {
	this.orgNo = orgNo;
}

  
  
}
