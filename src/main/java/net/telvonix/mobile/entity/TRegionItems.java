/*
 * Holds one row of the T_REGION_ITEMS table as a plain bean that the xUtils database layer fills
 * and stores through the @Table and @Column annotations, each field bound to the upper-case column
 * named beside it. Callers read and write values only through the paired getters and setters.
 * These do no checks, so any value is kept exactly as given, including null or a negative number.
 * The row carries ISD_NO, ELC_NO, IPT_NO and IRT_NO, which also appear as columns on the task
 * entities, so its values can be lined up with theirs.
 */
package net.telvonix.mobile.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "T_REGION_ITEMS")
public class TRegionItems {
	/**
	 * ID is the key column. As a primitive int it reads 0 until a value is set or loaded, so a
	 * fresh object and a row whose key is 0 look the same.
	 */
	@Column(column = "ID")
    @Id
    private int id;

    /**
     * Numeric code columns such as ISD_NO, ELC_NO and MGRCHANNEL_TYPNO are primitive ints, so an
     * unset one reads 0 rather than null. The text columns beside them stay null until set.
     */
    @Column(column = "ISD_NO")
    private int    isd_no;
    @Column(column = "ISD_ID")
    private String isd_id;
    @Column(column = "ISD_SHT")
    private String isd_sht;
    @Column(column = "ELC_NO")
    private int    elc_no;
    @Column(column = "ISD_DSC")
    private String isd_dsc;
    @Column(column = "MGRCHANNEL_TYP")
    private String mgrchannel_typ;
    @Column(column = "MGRCHANNEL_TYPNO")
    private int    mgrchannel_typno;
    @Column(column = "JUDGE_DSC")
    private String judge_dsc;
    @Column(column = "VAL_TYP")
    private String val_typ;
    /**
     * HIGH_VAL, LOW_VAL and STAND_VAL use the abstract Number type, so a setter may hold an
     * Integer, a Double or any other Number subclass. Code reading them should call a method such
     * as doubleValue() rather than cast to one fixed type.
     */
    @Column(column = "HIGH_VAL")
    private Number high_val;
    @Column(column = "LOW_VAL")
    private Number low_val;
    @Column(column = "STAND_VAL")
    private Number stand_val;
    @Column(column = "UNI_NO")
    private String uni_no;
    @Column(column = "DIGITS_VAL")
    private int    digits_val;
    @Column(column = "RES1_DSC")
    private String res1_dsc;
    @Column(column = "RES2_DSC")
    private String res2_dsc;
    @Column(column = "RES3_DSC")
    private String res3_dsc;

    /**
     * IRT_NO and IPT_NO use the same column names as TTaskLines, TTaskRegions and
     * TTaskRegionItems, where they are also ints, so values can be compared directly without
     * conversion.
     */
    @Column(column = "IRT_NO")
    private int    irt_no;
    @Column(column = "IPT_NO")
    private int     ipt_no;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsd_no() {
        return isd_no;
    }

    public void setIsd_no(int isd_no) {
        this.isd_no = isd_no;
    }

    public String getIsd_id() {
        return isd_id;
    }

    public void setIsd_id(String isd_id) {
        this.isd_id = isd_id;
    }

    public String getIsd_sht() {
        return isd_sht;
    }

    public void setIsd_sht(String isd_sht) {
        this.isd_sht = isd_sht;
    }

    public int getElc_no() {
        return elc_no;
    }

    public void setElc_no(int elc_no) {
        this.elc_no = elc_no;
    }

    public String getIsd_dsc() {
        return isd_dsc;
    }

    public void setIsd_dsc(String isd_dsc) {
        this.isd_dsc = isd_dsc;
    }

    public String getMgrchannel_typ() {
        return mgrchannel_typ;
    }

    public void setMgrchannel_typ(String mgrchannel_typ) {
        this.mgrchannel_typ = mgrchannel_typ;
    }

    public int getMgrchannel_typno() {
        return mgrchannel_typno;
    }

    public void setMgrchannel_typno(int mgrchannel_typno) {
        this.mgrchannel_typno = mgrchannel_typno;
    }

    public String getJudge_dsc() {
        return judge_dsc;
    }

    public void setJudge_dsc(String judge_dsc) {
        this.judge_dsc = judge_dsc;
    }

    public String getVal_typ() {
        return val_typ;
    }

    public void setVal_typ(String val_typ) {
        this.val_typ = val_typ;
    }

    /**
     * Returns the stored Number object itself, so a null passed to setHigh_val comes back as null
     * and must be checked before unboxing.
     */
    public Number getHigh_val() {
        return high_val;
    }

    public void setHigh_val(Number high_val) {
        this.high_val = high_val;
    }

    public Number getLow_val() {
        return low_val;
    }

    public void setLow_val(Number low_val) {
        this.low_val = low_val;
    }

    public Number getStand_val() {
        return stand_val;
    }

    public void setStand_val(Number stand_val) {
        this.stand_val = stand_val;
    }

    public String getUni_no() {
        return uni_no;
    }

    public void setUni_no(String uni_no) {
        this.uni_no = uni_no;
    }

    public int getDigits_val() {
        return digits_val;
    }

    public void setDigits_val(int digits_val) {
        this.digits_val = digits_val;
    }

    public String getRes1_dsc() {
        return res1_dsc;
    }

    public void setRes1_dsc(String res1_dsc) {
        this.res1_dsc = res1_dsc;
    }

    public String getRes2_dsc() {
        return res2_dsc;
    }

    public void setRes2_dsc(String res2_dsc) {
        this.res2_dsc = res2_dsc;
    }

    public String getRes3_dsc() {
        return res3_dsc;
    }

    public void setRes3_dsc(String res3_dsc) {
        this.res3_dsc = res3_dsc;
    }

    public int getIrt_no() {
        return irt_no;
    }

    public void setIrt_no(int irt_no) {
        this.irt_no = irt_no;
    }

    public int getIpt_no() {
        return ipt_no;
    }

    public void setIpt_no(int ipt_no) {
        this.ipt_no = ipt_no;
    }

    /**
     * Builds a one-line dump of every column except ID, prefixed with BaseItemInfo rather than the
     * class name. Null text or Number fields print as "null" through string concatenation. Number
     * fields print with their own toString, so 2.5 held as a Double shows as 2.5.
     */
    @Override
	public String toString() {
		return "BaseItemInfo [isd_no=" + isd_no + ", isd_id=" + isd_id + ", isd_sht="
				+ isd_sht + ", elc_no=" + elc_no + ", isd_dsc=" + isd_dsc
				+ ", mgrchannel_typ=" + mgrchannel_typ + ", mgrchannel_typno="
				+ mgrchannel_typno + ", judge_dsc=" + judge_dsc + ", val_typ="
				+ val_typ + ", high_val=" + high_val + ", low_val=" + low_val
				+ ", stand_val=" + stand_val + ", uni_no=" + uni_no
				+ ", digits_val=" + digits_val + ", res1_dsc=" + res1_dsc
				+ ", res2_dsc=" + res2_dsc + ", res3_dsc=" + res3_dsc + ", irt_no=" + irt_no + ", ipt_no=" + ipt_no +"]";
	}
}
