/*
 * Holds the logged-in user as a serializable bean: string fields for the session, identity,
 * organisation and login options, a list of team numbers and two int flags, exposed only through
 * getters and setters. Field names must match the JSON keys, so renaming a field or changing its
 * type changes what the login JSON fills in. The same fields decide what a stored Session can be
 * read back into.
 */
package net.telvonix.mobile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 当前登录用户。登录接口(login/cardLogin/imageLogin)及socket LOGIN帧返回的JSON直接解析为本类,
 * 字段名即JSON键名;Session序列化保存,ONLINE_USER表存放离线登录用的部分字段。
 * 登录失败时错误码放在sessionKey中返回。
 */
public class OnlineUser implements Serializable {

    /**
     * Fixed at 1, so saved sessions still load after field changes that Java serialization
     * tolerates; changing it makes every saved session unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The class keeps no flag to tell a token from an error code; callers must decide from the
     * value itself.
     */
    private String sessionKey;// 会话令牌(或错误码)
    private String userName;// 登录名 USR_NAM
    private String password;// 密码 USR_PSD
    private String userRealName;// 姓名 USR_REALNAM
    private String orgNo;// 单位编号 ORG_NO
    private String orgName;// 单位名称 ORG_NAM
    private String imageId;// 手势密码 IMG_ID
    private String cardId;// 卡号 CARD_ID
    private String appServicePath;// app更新服务地址
    /**
     * Compared as text, so only the exact string "01" means QR scanning; "1" is not the same
     * value.
     */
    private String rfIdOrQRCode;// 01:扫描二维码 其他:RFID
    /**
     * The underscore name matches its JSON key, as the getter and setter names do.
     */
    private List<String> grp_no;// 所属班组
    private int isRecordPwd;// 是否记住密码 IS_RECORD_PWD
    /**
     * Kept as an int flag under the JSON key name; the class gives no meaning to its values.
     */
    private int is_gesture;// 是否启用手势 IS_GESTURE

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public String getOrgNo() {
        return orgNo;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getAppServicePath() {
        return appServicePath;
    }

    public void setAppServicePath(String appServicePath) {
        this.appServicePath = appServicePath;
    }

    public String getRfIdOrQRCode() {
        return rfIdOrQRCode;
    }

    public void setRfIdOrQRCode(String rfIdOrQRCode) {
        this.rfIdOrQRCode = rfIdOrQRCode;
    }

    public List<String> getGrp_no() {
        return grp_no;
    }

    public void setGrp_no(List<String> grp_no) {
        this.grp_no = grp_no;
    }

    public int getIsRecordPwd() {
        return isRecordPwd;
    }

    public void setIsRecordPwd(int isRecordPwd) {
        this.isRecordPwd = isRecordPwd;
    }

    public int getIs_gesture() {
        return is_gesture;
    }

    public void setIs_gesture(int is_gesture) {
        this.is_gesture = is_gesture;
    }
}
