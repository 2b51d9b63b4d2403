/*
 * Pairs a bbs id with its title, both set by the constructor.
 */
package com.velnetix.yuai.model;

public class ShareBBsInfo {

	public int bbsID;
	public String bbsTitle;

	public ShareBBsInfo(int id, String title) {
		bbsID = id;
		bbsTitle = title;
	}
}
