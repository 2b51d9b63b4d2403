/*
 * Holds one menu entry's id, icon resource id and title, all set by the constructor.
 */
package com.velnetix.yuai.model;

/**
 * 管理员操作菜单实例
 */
public class ChatRoomMenu {
	public int id;
	public int  iconResource;
	public String menuTitle;

	public ChatRoomMenu(int id, int iconResource, String menuTitle) {
		this.id = id;
		this.iconResource = iconResource;
		this.menuTitle = menuTitle;
	}

}
