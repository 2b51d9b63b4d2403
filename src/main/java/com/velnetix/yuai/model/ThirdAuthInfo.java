package com.velnetix.yuai.model;

/**
 * 第三方登录授权得到的用户信息
 */
public class ThirdAuthInfo {

	/** 第三方平台的用户唯一 id */
	private String openID;
	private String nickName;
	/** 头像地址 */
	private String imageUrl;
	/** 性别 (0:男、1:女) */
	private int sex;
	/** 平台 (1:微信、2:QQ、3:新浪微博) */
	private int thirdType;

	public String getOpenID() {
		return openID;
	}

	public void setOpenID(String openID) {
		this.openID = openID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getThirdType() {
		return thirdType;
	}

	public void setThirdType(int thirdType) {
		this.thirdType = thirdType;
	}
}
