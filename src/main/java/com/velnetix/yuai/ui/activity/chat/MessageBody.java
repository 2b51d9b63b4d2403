/*
 * Serializable holder for one chat message: IDs, timing, body text, sender info, and display or
 * playback flags. It is filled through one of two constructors, or left at the field defaults by
 * the empty one. The first constructor always sets commType to 1, which the field comment marks as
 * a voice message, and it also takes a size. The second constructor takes commType as a parameter
 * and leaves size at zero.
 */
package com.velnetix.yuai.ui.activity.chat;

import com.velnetix.yuai.json.JsonLookUserInfoBean;

import java.io.Serializable;

public class MessageBody implements Serializable {

	/**
	 * Fixed value, so streams written before a change to the class can still be read as long as
	 * their fields stay compatible.
	 */
	private static final long serialVersionUID = -7188270558443739444L;
	/**
	 * 消息ID
	 */
	public long msg_id;
	/**
	 * 消息时间
	 */
	public long msg_time;
	/**
	 * 服务器消息标签
	 */
	public long msg_tick;
	/**
	 * 消息类型
	 */
	public int msg_send_type = 0;
	/**
	 * 消息内容
	 */
	public String msg_body;
	/**
	 * 用户基本信息
	 */
	public JsonLookUserInfoBean.BasicsLookUserInfo baseUserInfo;
	/**
	 * 消息通讯方式，1 : 语音消息
	 */
	public int commType = 0;
	/**
	 * 隐私图片销毁时间
	 */
	public int private_image_destory = 0;
	/**
	 * 录音消息时间
	 */
	public int size;
	/**
	 * 消息状态
	 */
	public int msg_state = 0;
	/**
	 * 录制语音状态
	 */
	public int recordAlreadState = 1;
	/**
	 * 保存在本地语音的_ID
	 */
	public long _id;
	/**
	 * 发送结果
	 */
	public int send_result = 1;
	/**
	 * 是否位最后一条
	 */
	public int islast = 1;
	/**
	 * 是否在消息列表中显示
	 */
	public boolean inMainMessageList = true;
	/**
	 * 语音消息播放动画控制
	 */
	public boolean isShowAnim = false;
	/**
	 * 聊天类型
	 */
	public int drift_type = 0;

	/**
	 * Set from the constructor's user_id argument, independently of the id held inside
	 * baseUserInfo.
	 */
	public long userID;

	public MessageBody(long msg_id, long msg_time, long msg_tick,
			int msg_send_type, long user_id, String msg_body, int size,
			int msg_state, int drift_type,
			JsonLookUserInfoBean.BasicsLookUserInfo baseUserInfo) {
		this.msg_id = msg_id;
		this.msg_time = msg_time;
		this.msg_tick = msg_tick;
		this.msg_send_type = msg_send_type;
		// Fixed at 1 here whatever the arguments are; callers that need another type use the
		// second constructor.
		commType = 1;
		this.userID = user_id;
		this.msg_body = msg_body;
		this.size = size;
		this.msg_state = msg_state;
		this.baseUserInfo = baseUserInfo;
		this.drift_type = drift_type;
	}

	public MessageBody(long msg_id, long msg_time, long msg_tick,
			int msg_send_type, long user_id, String msg_body, int msg_state,
			JsonLookUserInfoBean.BasicsLookUserInfo baseUserInfo, int commType,
			int drift_type) {
		this.msg_id = msg_id;
		this.msg_time = msg_time;
		this.msg_tick = msg_tick;
		this.msg_send_type = msg_send_type;
		this.userID = user_id;
		this.msg_body = msg_body;
		this.msg_state = msg_state;
		this.baseUserInfo = baseUserInfo;
		this.commType = commType;
		this.drift_type = drift_type;
	}

	public MessageBody() {
	}
}
