/*
 * Holds what a login or credential change submits: user name, password, a new password, a card id,
 * an image id, a new image id and an organisation number, each stored and returned as given.
 */
package net.telvonix.mobile.SOA.entity.request;

public class LoginRequest {
	private String userName;
	private String password;
	private String newpwd;
	private String cardId;
	private String imageId;
	private String newImgId;
	private String orgNo;
	

	@Override
	public String toString() {
		// Masks both passwords: any set value, even an empty one, prints as four asterisks, while
		// an unset one prints as null, so a log shows whether a password was sent without
		// revealing it.
		return "LoginRequest [userName=" + userName + ", password=" + (password == null ? null : "****")
				+ ", newpwd=" + (newpwd == null ? null : "****") + ", cardId=" + cardId + ", imageId="
				+ imageId + ", newImgId=" + newImgId + ", orgNo=" + orgNo + "]";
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
	public String getCardId() {
		return cardId;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
	public String getImageId() {
		return imageId;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public String getNewpwd() {
		return newpwd;
	}
	public void setNewpwd(String newpwd) {
		this.newpwd = newpwd;
	}
	public String getNewImgId() {
		return newImgId;
	}
	public void setNewImgId(String newImgId) {
		this.newImgId = newImgId;
	}
	public String getOrgNo() {
		return orgNo;
	}
	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

}
