/*
 * Holds one item's id, resource id, name and coin count, all set by the constructor.
 */
package com.velnetix.yuai.model;

public class ShareItem {
	public int itemResource;
	public String itemName;
	public int coinsCount;
	public int itemID;

	public ShareItem(int id,int resID, String name, int coins) {

		itemID = id;
		itemResource = resID;
		itemName = name;
		coinsCount = coins;
	}
}
