/*
 * Maps one row of T_TASK_DETAILS through the xUtils annotations to a bean whose getters and
 * setters store and return values unchanged. Each row ties a REL_NO to the ISD_NO, IPT_NO and
 * ELC_NO codes shared with the item and region entities. It also carries VAL_DSC and VAL_NUM text,
 * a unit code, the MISS_FLG and ABN_FLG flags, and a file name.
 */
package net.telvonix.mobile.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "T_TASK_DETAILS")
public class TTaskDetails {
    @Column(column = "ID")
    @Id
    private int     id;
    @Column(column = "REL_NO")
    private int     rel_no;
    @Column(column = "ISD_NO")
    private int     isd_no;
    @Column(column = "IPT_NO")
    private int     ipt_no;
    @Column(column = "ELC_NO")
    private int     elc_no;
    /**
     * VAL_NUM is kept as a String, not a number, so "12.50" and "12.5" count as different values
     * here. Any numeric test must parse it first, and parsing fails on empty or non-numeric text.
     */
    @Column(column = "VAL_DSC")
    private String  val_dsc;
    @Column(column = "VAL_NUM")
    private String  val_num;
    @Column(column = "UNI_NO")
    private String  uni_no;
    /**
     * CHK_DTM is a java.util.Date while FUM_DTM below is a String, so the two times need different
     * handling. The setter keeps the caller's Date reference itself, so a later change to that
     * Date object also changes this field.
     */
    @Column(column = "CHK_DTM")
    private Date    chk_dtm;
    /**
     * MISS_FLG and ABN_FLG are free text with no allowed set enforced here, and they are null
     * until set.
     */
    @Column(column = "MISS_FLG")
    private String  miss_flg;
    @Column(column = "ABN_FLG")
    private String  abn_flg;
    @Column(column = "FILE_NAME")
    private String  file_name;
    @Column(column = "FUN_PER")
    private String  fun_per;
    @Column(column = "FUM_DTM")
    private String  fum_dtm;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getRel_no() {
        return rel_no;
    }

    public void setRel_no(int rel_no) {
        this.rel_no = rel_no;
    }

    public int getIsd_no() {
        return isd_no;
    }

    public void setIsd_no(int isd_no) {
        this.isd_no = isd_no;
    }

    public int getIpt_no() {
        return ipt_no;
    }

    public void setIpt_no(int ipt_no) {
        this.ipt_no = ipt_no;
    }

    public int getElc_no() {
        return elc_no;
    }

    public void setElc_no(int elc_no) {
        this.elc_no = elc_no;
    }

    public String getVal_dsc() {
        return val_dsc;
    }

    public void setVal_dsc(String val_dsc) {
        this.val_dsc = val_dsc;
    }

    public String getVal_num() {
        return val_num;
    }

    public void setVal_num(String val_num) {
        this.val_num = val_num;
    }

    public String getUni_no() {
        return uni_no;
    }

    public void setUni_no(String uni_no) {
        this.uni_no = uni_no;
    }

    public Date getChk_dtm() {
        return chk_dtm;
    }

    public void setChk_dtm(Date chk_dtm) {
        this.chk_dtm = chk_dtm;
    }

    public String getMiss_flg() {
        return miss_flg;
    }

    public void setMiss_flg(String miss_flg) {
        this.miss_flg = miss_flg;
    }

    public String getAbn_flg() {
        return abn_flg;
    }

    public void setAbn_flg(String abn_flg) {
        this.abn_flg = abn_flg;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFun_per() {
        return fun_per;
    }

    public void setFun_per(String fun_per) {
        this.fun_per = fun_per;
    }

    public String getFum_dtm() {
        return fum_dtm;
    }

    public void setFum_dtm(String fum_dtm) {
        this.fum_dtm = fum_dtm;
    }

    /**
     * Lists every field including id. chk_dtm prints through Date.toString in the default time
     * zone.
     */
    @Override
    public String toString() {
        return "TTaskDetails [id=" + id + ", rel_no=" + rel_no + ", isd_no="
                + isd_no + ", ipt_no=" + ipt_no + ", elc_no=" + elc_no
                + ", val_dsc=" + val_dsc + ", val_num=" + val_num
                + ", uni_no=" + uni_no + ", chk_dtm=" + chk_dtm
                + ", miss_flg=" + miss_flg + ", abn_flg=" + abn_flg
                + ", file_name=" + file_name + ", fun_per=" + fun_per
                + ", fum_dtm=" + fum_dtm + "]";
    }
}
