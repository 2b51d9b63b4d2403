/*
 * Message entry that adds a count field to every MessageBody field.
 */
package com.velnetix.yuai.ui.activity.chat;

public class MessageListInfo extends MessageBody {
	public int count;

	public MessageListInfo() {
		super();
	}
}
