/*
 * Holds seven public String fields, with one getter that supplies a default.
 */
package net.telvonix.mobile.SOA.entity.response;

public class IrtMstBean {
	
	public String irtNo;
	public String irtTyp;
    public String irtSht;
    public String irtId;
    public String delayhours;//延期。小时
    public String dwbsflg;
    public String sta;
    
    /**
     * Returns "24" for null, empty or whitespace-only delayhours, else the raw text untrimmed;
     * reading the field directly skips this default.
     */
    public String getDelayhours(){
    	if(delayhours == null || delayhours.trim().length() == 0) return "24";
    	return delayhours;
    }
    
}
