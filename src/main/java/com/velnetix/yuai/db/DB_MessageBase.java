/*
 * Stores and reads chat message rows in a message table whose name each caller passes in, mapping
 * MessageBody fields onto the column-name constants declared here. Every read filters on my_userid
 * with the id from LoginUserSession, so rows written under one login are not returned under
 * another. CreateMessage inserts a row. The send-failure and burn-after-read updates first turn a
 * server message id into the local _id through getMsgBodyField_IDBy, then update by that _id.
 * ResendMessageUpdateMsgID and deleteMessageByID match on _id alone. The list and single-message
 * readers rebuild MessageBody objects column by column and close the cursor before returning.
 */
package com.velnetix.yuai.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.ui.activity.chat.MessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: DB_MessageBase.java
 * 
 */
public class DB_MessageBase extends DB_Base {

	/**
	 * 
	 * messageid 对应服务器返回的消息id
	 * */
	public static final String   DBField_MSG_ID = "msgid";
	/**
	 * 
	 * my_userid对应当前登录用Uid
	 * */
	public static final String   DBField_My_USERID = "my_userid";
	/**
	 * 
	 * to_userid 对应消息接收端uid
	 * */
	public static final String   DBField_To_USERID = "to_userid";
	/**
	 * 
	 * send_result 消息发送结果（成功，失败，正在发送中 ）
	 * */
	public static final String   DBField_SEND_RESULT = "msg_send_result";
	/**
	 * 
	 * 发件时间  对应收端接收时间
	 * */
	public static final String   DBField_Receiver_MSG_Time = "receiver_msg_time";
	/**
	 * 用于发送端，判断消息发送快慢
	 * */
	public static final String   DBField_MSG_tick = "msg_tick";
	/**
	 * 
	 * 消息状态 （接收消息，发送消息）
	 * */
	public static final String   DBField_MSG_SEND_Type = "msg_sendtype";
	/**
	 * 
	 * 发送的时候使用，可以判断消息类型，由服务器判断
	 * */
	public static final String   DBField_MSG_COMMType = "msg_commType";
	/**
	 * 
	 * 便于图片消息的判断
	 * */
	public static final String   DBField_MSG_SIZE = "msg_size";
	/**
	 * 
	 * 是否为漂流瓶消息,1 为是漂流瓶，0为不是
	 * */
	public static final String   DBField_Drift_MSG = "drift_msg";
	/**
	 * 
	 * 消息体内容
	 * */
	public static final String   DBField_MSG_BODY = "msgbody";
	/**
	 * 
	 * 对应消息接收状态，0是接收
	 * */
	public static final String   DBField_MSG_State = "msg_s";
	/**
	 * 
	 * 接收语音消息后的状态
	 * */
	public static final String   DBField_RECORD_MSG_State = "record_msg_s";
	/**
	 * 
	 * is_last用于判断是不是最新的消息，0代表不是最新消息
	 * */
	public static final String   DBField_IsLast = "is_last";
	/**
	 * 
	 * 0未读，1已读
	 * */
	public static final String   DBField_MSG_UnRead = "msg_unread";
	/**
	 * 
	 * 阅后即焚图片状态
	 * */
	public static final String   DBField_Image_PrivateState = "img_private_state";
	/**
	 * 
	 * 按时间排序，数值越大，消息越新
	 * */
	public static final String   _ID = "_id";
	/**
	 * 
	 * 扩展字段 ,主要用于标示 ,是否在消息主列表展示
	 * 0 代表在主列表展示，1 代表不展示
	 * */
	public static final String   DBField_EXT_01 = "ext1";
	/**
	 * 
	 * 扩展字段,主要用于  阅后即焚处理
	 * 0代表默认，1代表已经销毁
	 * */
	public static final String   DBField_EXT_03 = "ext3";
	/**
	 * 
	 * 扩展字段,设置图片显示方式 0 代表大图2  代表小图，
	 * */
	public static final String   DBField_EXT_04 = "ext4";
	/**
	 * 
	 * 扩展字段,
	 * */
	public static final String   DBField_EXT_05 = "ext5";
	
	public static final String   DBField_EXT_06 = "ext6";
	
	
	/**
	 * 创建消息到数据表
	 * @param msgInfo
	 * @param TB_NAME
	 * @param inMainMessageList
	 * @return
	 */
	public static long CreateMessage(MessageBody msgInfo,String TB_NAME,boolean inMainMessageList) {
		// Builds one row from msgInfo. my_userid comes from the current session, not from msgInfo,
		// so the row belongs to whoever is logged in at insert time.
		System.out.println("--------- CreateMessage ");
		ContentValues values = new ContentValues();
		values.put(DBField_MSG_ID, msgInfo.msg_id);
		values.put(DBField_SEND_RESULT, msgInfo.send_result);
		values.put(DBField_Receiver_MSG_Time, msgInfo.msg_time);
		values.put(DBField_MSG_tick, msgInfo.msg_tick);
		
		values.put(DBField_MSG_SEND_Type, msgInfo.msg_send_type);
		values.put(DBField_MSG_COMMType, msgInfo.commType);
		values.put(DBField_Drift_MSG, msgInfo.drift_type);
		values.put(DBField_To_USERID, msgInfo.userID);
		values.put(DBField_My_USERID, LoginUserSession.getInstance().getUserId());
		
		values.put(DBField_MSG_BODY, msgInfo.msg_body);
		values.put(DBField_MSG_SIZE, msgInfo.size);
		values.put(DBField_MSG_State, msgInfo.msg_state);
		values.put(DBField_RECORD_MSG_State, msgInfo.recordAlreadState);
		// Every inserted row starts with is_last stored as the string "1".
		values.put(DBField_IsLast, "1");
		
		// The flag is stored inverted: inMainMessageList true writes 0 and false writes 1. The
		// readers turn it back with != 1, so any value other than 1 reads as shown in the main
		// list.
		values.put(DBField_EXT_01,inMainMessageList?0:1);
		
		// A new message always starts with ext3 at 0. UpdatePrivateImageMessageDestoryState is the
		// shown method that later sets it to 1.
		values.put(DBField_EXT_03,0);
		
		return getDbHelper().insert_SQL(TB_NAME, values);
	}
	/**
	 * 发送消息或者接受消息  保存
	 * @param msgInfo
	 * @return
	 */
	public static long  sendMessageCreateMessage(MessageBody msgInfo,String TB_NAME,boolean inMainMessageList){
		
		// Sent and received messages go through the same insert path with the same arguments.
		return CreateMessage(msgInfo,TB_NAME,inMainMessageList);
	}
	
	/**
	 * Sets msg_s to 0 on every row of the conversation with userid for the current user, whatever
	 * each row held before. Returns true when at least one row matched, and false for an empty
	 * conversation.
	 */
	public static Boolean UpdateMsgStateAlreadRead(long userid,String TB_NAME){
		System.out.println("--------- sendMessageCreateMessage ");
		int updated = 0;
		ContentValues values = new ContentValues();
		values.put(DBField_MSG_State, 0);
		
		updated = getDbHelper().update_SQL(TB_NAME, values,
				DBField_To_USERID + "=? and " + DBField_My_USERID+ "=?",
				new String[] { String.valueOf(userid), String.valueOf(LoginUserSession.getInstance().getUserId()) });
		if(updated > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * 重新发送消息问题
	 * */
	public static Boolean ResendMessageUpdateMsgID(long _id, long messageid,String msgbody,String TB_NAME){
		
		System.out.println("--------- ResendMessageUpdateMsgID ");
		int updated = 0;
		ContentValues values = new ContentValues();
		values.put(DBField_MSG_ID, messageid);
		values.put(DBField_MSG_BODY, msgbody);
		// The new server id decides the send result. A positive id such as 1024 stores 0 (sent),
		// while 0 or a negative id stores 1 (failed). msgid and msgbody are overwritten in both
		// cases.
		if(messageid > 0){
			//发送成功
			values.put(DBField_SEND_RESULT, 0);
		}else{
			//发送失败
			values.put(DBField_SEND_RESULT, 1);
		}
		
		// The match is on the local _id only, with no my_userid filter, so the caller must pass
		// the _id of the row being resent.
		updated = getDbHelper().update_SQL(TB_NAME, values,
				_ID + "=?",
				new String[] { String.valueOf(_id)});
		if(updated > 0){
			return true;
		}
		return false;

	}
	
	/**
	 * Marks a message as failed. The server id is first resolved to the current user's local _id,
	 * and nothing is updated when that lookup returns 0.
	 */
	public static Boolean UpdateMessageSendFailure( long messageid,String TB_NAME){
		
		System.out.println("--------- UpdateMessageSendFailure ");
		Boolean result = false;
		long _id = getMsgBodyField_IDBy(messageid,TB_NAME);
		if(_id > 0){
			int updated = 0;
			ContentValues values = new ContentValues();
			// msgid is rewritten with the same value the lookup matched on, so in effect only
			// msg_send_result changes.
			values.put(DBField_MSG_ID, messageid);
			values.put(DBField_SEND_RESULT, 1);
			
			updated = getDbHelper().update_SQL(TB_NAME, values,
					_ID + "=?",
					new String[] { String.valueOf(_id)});
			if(updated > 0){
				result = true;
			}
		}
		return result;
		
	}
	
	/**
	 * Follows the same lookup-then-update pattern as UpdateMessageSendFailure, but sets ext3 to 1
	 * to record that the private image has been destroyed. Returns false when no row of this user
	 * has that msgid.
	 */
	public static Boolean  UpdatePrivateImageMessageDestoryState(long messageid,String TB_NAME){
		System.out.println("--------- UpdatePrivateImageMessageDestoryState ");
		
		Boolean result = false;
		long _id = getMsgBodyField_IDBy(messageid,TB_NAME);
		if(_id > 0){
			int updated = 0;
			ContentValues values = new ContentValues();
			values.put(DBField_MSG_ID, messageid);
			values.put(DBField_EXT_03, 1);
			
			updated = getDbHelper().update_SQL(TB_NAME, values,
					_ID + "=?",
					new String[] { String.valueOf(_id)});
			if(updated > 0){
				result = true;
			}
		}
		return result;
		
	}
	
	
	/**
	 * 获取当前会话的消息列表
	 * @param userID
	 * @param TB_NAME
	 */
	public static List<MessageBody> getChatingMsgList(long userID,String TB_NAME) {
		
		System.out.println("--------- getChatingMsgList ");
		
		// msgList stays null, not an empty list, when the cursor is null or has no rows, so
		// callers must null-check the result.
		List<MessageBody> msgList=null;
		Cursor cursor = getDbHelper().query(TB_NAME, null, DBField_To_USERID
				+ "=? and " + DBField_My_USERID + "=?",
				new String[] {String.valueOf(userID), String.valueOf(LoginUserSession.getInstance().getUserId()) }, null);

		if (cursor != null) {

			// Checking the count and calling moveToFirst keeps the do-while from reading a first
			// row that is not there.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {

				msgList=new ArrayList<MessageBody>();
				do {
					MessageBody messageInfo = new MessageBody();
					messageInfo._id = cursor.getLong(cursor.getColumnIndex(_ID));
					messageInfo.msg_id = cursor.getLong(cursor.getColumnIndex(DBField_MSG_ID));
					messageInfo.send_result=cursor.getInt(cursor.getColumnIndex(DBField_SEND_RESULT));
					messageInfo.msg_time=cursor.getLong(cursor.getColumnIndex(DBField_Receiver_MSG_Time));
					messageInfo.msg_tick=cursor.getLong(cursor.getColumnIndex(DBField_MSG_tick));
					
					messageInfo.msg_send_type=cursor.getInt(cursor.getColumnIndex(DBField_MSG_SEND_Type));
					messageInfo.commType=cursor.getInt(cursor.getColumnIndex(DBField_MSG_COMMType));
					messageInfo.drift_type=cursor.getInt(cursor.getColumnIndex(DBField_Drift_MSG));
					
					messageInfo.msg_state=cursor.getInt(cursor.getColumnIndex(DBField_MSG_State));
					messageInfo.recordAlreadState=cursor.getInt(cursor.getColumnIndex(DBField_RECORD_MSG_State));
					messageInfo.userID=cursor.getLong(cursor.getColumnIndex(DBField_To_USERID));
		
					messageInfo.msg_body=cursor.getString(cursor.getColumnIndex(DBField_MSG_BODY));
					messageInfo.size=cursor.getInt(cursor.getColumnIndex(DBField_MSG_SIZE));
					// An ext1 of 1 means hidden from the main list. 0, or any other stored value,
					// maps to true.
					messageInfo.inMainMessageList = cursor.getInt(cursor.getColumnIndex(DBField_EXT_01))!=1;
					// ext3 is copied as the raw int: 0 is the insert default and 1 is set after
					// destruction.
					messageInfo.private_image_destory = cursor.getInt(cursor.getColumnIndex(DBField_EXT_03));
					msgList.add(messageInfo);

				} while (cursor.moveToNext());

			}

			// The cursor is closed only inside the null check, after every row has been copied
			// out.
			DB_Base.closeCursor(cursor);
		}
		
		return msgList;

	}
	
	
	/**
	 * 通过消息id 获取当前用户的一条消息
	 * @param messageID
	 * @param TB_NAME
	 */
	public static MessageBody  getMessageBodyByMessageID(long messageID,String TB_NAME) {
		
		System.out.println("--------- getMessageBodyByMessageID ");
		
		// Returns null when no row matches. If several rows of this user share the msgid, only the
		// first in cursor order is read.
		MessageBody messageInfo=null;
		Cursor cursor = getDbHelper().query(TB_NAME, null, DBField_MSG_ID + "=? and " + DBField_My_USERID + "=?",
				new String[] { String.valueOf(messageID), String.valueOf( LoginUserSession.getInstance().getUserId()) }, null);

		if (cursor != null) {

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {

					messageInfo = new MessageBody();
					messageInfo._id = cursor.getLong(cursor.getColumnIndex(_ID));
					messageInfo.msg_id = cursor.getLong(cursor.getColumnIndex(DBField_MSG_ID));
					messageInfo.send_result=cursor.getInt(cursor.getColumnIndex(DBField_SEND_RESULT));
					messageInfo.msg_time=cursor.getLong(cursor.getColumnIndex(DBField_Receiver_MSG_Time));
					messageInfo.msg_tick=cursor.getLong(cursor.getColumnIndex(DBField_MSG_tick));
					
					messageInfo.msg_send_type=cursor.getInt(cursor.getColumnIndex(DBField_MSG_SEND_Type));
					messageInfo.commType=cursor.getInt(cursor.getColumnIndex(DBField_MSG_COMMType));
					messageInfo.drift_type=cursor.getInt(cursor.getColumnIndex(DBField_Drift_MSG));
					
					messageInfo.msg_state=cursor.getInt(cursor.getColumnIndex(DBField_MSG_State));
					messageInfo.recordAlreadState=cursor.getInt(cursor.getColumnIndex(DBField_RECORD_MSG_State));
					messageInfo.userID=cursor.getLong(cursor.getColumnIndex(DBField_To_USERID));
		
					messageInfo.msg_body=cursor.getString(cursor.getColumnIndex(DBField_MSG_BODY));
					messageInfo.size=cursor.getInt(cursor.getColumnIndex(DBField_MSG_SIZE));
					messageInfo.inMainMessageList = cursor.getInt(cursor.getColumnIndex(DBField_EXT_01))!=1;
					messageInfo.private_image_destory = cursor.getInt(cursor.getColumnIndex(DBField_EXT_03));
			}

			DB_Base.closeCursor(cursor);
		}
		
		return messageInfo;

	}

	
	/**
	 * 通过消息id 获取_id;
	 * @param messageid
	 * @param TB_NAME
	 */
	public static long getMsgBodyField_IDBy(long messageid,String TB_NAME) {
		
		System.out.println("--------- getMsgBodyField_IDBy ");
		// 0 doubles as the not-found value. The update methods test for it with _id > 0 before
		// writing.
		long _id = 0;
		// This lookup filters on msgid and my_userid, so it only returns a row of the current user.
		Cursor cursor = getDbHelper().query(TB_NAME, null, DBField_MSG_ID + "=? and " + DBField_My_USERID + "=?",
				new String[] { String.valueOf(messageid), String.valueOf(LoginUserSession.getInstance().getUserId()) }, null);

		if (cursor != null) {

			// Only the first matching row's _id is taken, even if the msgid repeats.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {

				_id = cursor.getLong(cursor.getColumnIndex(_ID));

			}

			DB_Base.closeCursor(cursor);
		}
		
		return _id;

	}
	
	/**
	 * 删除消息数据，通过_id;目前发送消息时，需要使用
	 *  拿到_id,删除以前的数据，然后重新插入该数据
	 * @param _id
	 * @param TB_NAME
	 */
	public static Boolean deleteMessageByID(long _id,String TB_NAME) {
		
		System.out.println("--------- deleteMessageByID ");
		// Deletes by local _id with no my_userid filter. Returns true only when at least one row
		// was removed.
		int count = getDbHelper().delete_SQL(TB_NAME,
				_ID + "=?",
				new String[] { String.valueOf(_id) });
		if(count > 0){
			return true;
		}else
		return false;
	}

	/**
	 * 获取当前会话的消息数据条数
	 * @param userID
	 * @param TB_NAME 表名
	 */
	public static int getMessageCount(long userID,String TB_NAME) {
		
		System.out.println("--------- getMessageCount  ");
		int count = 0;
		try {
			// count(*) returns a single row holding the number of matching messages.
			Cursor cursor = getDbHelper().query(TB_NAME, new String[] {"count(*)" }, 
					DBField_To_USERID + "=? and " + DBField_My_USERID+ "=?",
					new String[] {String.valueOf(userID), String.valueOf(LoginUserSession.getInstance().getUserId()) }, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

}
