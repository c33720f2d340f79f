/*
 * Task list row whose public String fields are filled directly; the getters pass values through
 * formatString unchanged, and getTaskDtm joins date and time.
 */
package net.telvonix.mobile.SOA.entity.response;

import android.util.Log;

public class TaskListItem {

	public String overdueFlg;
	public String tskDtm;
	public String daytimDtm;
	public String entUsrId;
	public String grpNo;
	public String irtNo;
	public String relDsc;
	public String relSta;
	public String relNo;

	public String getTaskDtm() {
		// The space is added even when daytimDtm is null. A one-digit hour is zero-padded and
		// written back to daytimDtm, so "8:30" becomes "08:30" and later calls see two digits and
		// do not pad again.
		String dtm = tskDtm + " ";
		if(daytimDtm != null){
			if (daytimDtm.split(":")[0].length() == 1) {
				daytimDtm = "0" + daytimDtm;
				Log.e("daytimDtm", daytimDtm);
			}
			Log.e("daytimDtm", daytimDtm);
			dtm += daytimDtm;
		}
		return formatString(dtm);
	}
	
	public String getRelNo() {
		return formatString(relNo);
	}
	
	public String getIrtNo() {
		return formatString(irtNo);
	}
	
	public String getRelDsc() {
		return formatString(relDsc);
	}
	
	public String getRelSta() {
		return formatString(relSta);
	}
	
	public String getGrpNo() {
		return formatString(grpNo);
	}
	
	private String formatString(String src){
		// Returns its input as is, null included.
		return src;
	}

}
