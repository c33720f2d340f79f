/*
 * Task record for one user's task list, carrying task, unit, route and group keys as Strings plus
 * a delay allowance in hours. Beyond plain accessors it derives two answers: isOverDue parses the
 * task time and compares the elapsed milliseconds with the delay, and isAttendance checks the task
 * flag for "Y". getDelayHours and getDW_FLG turn null into an empty string, but isOverDue and
 * isAttendance read the raw fields.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskByUserIdBean {

    // 巡检组编号
    private String REL_NO;
    // 任务状态代码
    private String REL_STA;
    // 任务简述
    private String REL_SHT;
    // 离线状态下的任务时间
    private String TSK_DTM;//这里实际上是日期时间
    // 录入时间
    private String ENT_DTM;
    // 单位编号
    private String UNIT_NO;
    // 单位名称
    private String UNIT_NAM;
    // 录入人
    private String USR_ID;
    // 录入人
    private String USR_NAM;
    // 巡检路线编号
    private String IRT_NO;
    // 巡检组编号
    private String GRP_NO;
    // 任务标记号
    private String DW_FLG;
    //任务描述
    private String REL_DSC;
    // 巡检跌倍编号 Y推迟编号
    private String REL_DM;
    //超时时间，延误的时间
    private String OVERDUE_FLG;

    /**
     * Hours as a decimal string such as "2" or "1.5"; isOverDue parses it with Float.valueOf, and
     * null means no overdue check is made.
     */
    private String delayHours;

    public String getREL_NO() {
        return REL_NO;
    }

    public void setREL_NO(String rEL_NO) {
        REL_NO = rEL_NO;
    }

    public String getREL_SHT() {
        return REL_SHT;
    }

    public void setREL_SHT(String rEL_SHT) {
        REL_SHT = rEL_SHT;
    }

    /**
     * Returns the same TSK_DTM value as getTSK_DTM.
     */
    public String time() {
        return TSK_DTM;
    }

    public void setTSK_DTM(String tSK_DTM) {
        TSK_DTM = tSK_DTM;
    }

    public String getUNIT_NO() {
        return UNIT_NO;
    }

    public void setUNIT_NO(String uNIT_NO) {
        UNIT_NO = uNIT_NO;
    }

    public String getUNIT_NAM() {
        return UNIT_NAM;
    }

    public void setUNIT_NAM(String uNIT_NAM) {
        UNIT_NAM = uNIT_NAM;
    }

    public String getUSR_ID() {
        return USR_ID;
    }

    public void setUSR_ID(String uSR_ID) {
        USR_ID = uSR_ID;
    }

    public String getUSR_NAM() {
        return USR_NAM;
    }

    public void setUSR_NAM(String uSR_NAM) {
        USR_NAM = uSR_NAM;
    }

    public String getREL_DSC() {
        return REL_DSC;
    }

    public void setREL_DSC(String rEL_DSC) {
        REL_DSC = rEL_DSC;
    }

    public String getREL_STA() {
        return REL_STA;
    }

    public void setREL_STA(String rEL_STA) {
        REL_STA = rEL_STA;
    }

    public String getTSK_DTM() {
        return TSK_DTM;
    }

    public String getOVERDUE_FLG() {
        return OVERDUE_FLG;
    }

    public void setOVERDUE_FLG(String oVERDUE_FLG) {
        OVERDUE_FLG = oVERDUE_FLG;
    }

    public String getENT_DTM() {
        return ENT_DTM;
    }

    public void setENT_DTM(String eNT_DTM) {
        ENT_DTM = eNT_DTM;
    }

    public String getGRP_NO() {
        return GRP_NO;
    }

    public void setGRP_NO(String gRP_NO) {
        GRP_NO = gRP_NO;
    }

    public String getREL_DM() {
        return REL_DM;
    }

    public void setREL_DM(String rEL_DM) {
        REL_DM = rEL_DM;
    }

    public String getIRT_NO() {
        return IRT_NO;
    }

    public void setIRT_NO(String iRT_NO) {
        IRT_NO = iRT_NO;
    }

    public String getDelayHours() {
        // Null becomes an empty string here, while isOverDue reads the field directly and treats
        // null as not overdue.
        return delayHours == null ? "" : delayHours;
    }

    public void setDelayHours(String delayHours) {
        this.delayHours = delayHours;
    }

    public String getDW_FLG() {
        return DW_FLG == null ? "" : DW_FLG;
    }

    public void setDW_FLG(String DW_FLG) {
        this.DW_FLG = DW_FLG;
    }

    /** 是否超时：当前时间超过任务时间加延误小时数 */
    public boolean isOverDue(){
        // Starts false and turns true only after a successful parse whose elapsed time exceeds the
        // allowance, so null fields, unparseable times and bad delay strings all give false.
        boolean flag = false;
        if(TSK_DTM != null && delayHours != null){
            // A non-empty part after the first space selects the minute pattern; a trailing space
            // alone leaves one element because split drops trailing empty strings, so the
            // date-only pattern is used.
            String[] arr = TSK_DTM.split(" ");
            try {
                DateFormat df;
                if(arr.length > 1 && arr[1] != null && arr[1].length() > 0) {
                    df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                }else {
                    df = new SimpleDateFormat("yyyy-MM-dd");
                }
                // With the date-only pattern the task time is midnight of that day in the default
                // time zone.
                Date date = df.parse(TSK_DTM);
                Date now = new Date();
                long diff = now.getTime() - date.getTime();
                // For delayHours "1.5" the limit is 1.5*3600*1000 = 5,400,000 ms: a task that
                // started 2 hours ago (7,200,000 ms) is overdue, one that started 1 hour ago is
                // not, and exactly 5,400,000 ms is not.
                if(diff > (Float.valueOf(delayHours)*3600*1000)){//超时
                    flag = true;
                }
            } catch (Exception e) {
                // Parse and number-format failures are only printed, so flag stays false.
                e.printStackTrace();
            }
        }
        return flag;
    }

    /** DW_FLG为Y时返回true */
    public boolean isAttendance(){
        // Exact, case-sensitive match: null, "y" or "N" all give false.
        return "Y".equals(DW_FLG);
    }
}
