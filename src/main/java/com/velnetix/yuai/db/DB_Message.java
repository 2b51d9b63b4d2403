package com.velnetix.yuai.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.ui.activity.chat.MessageBody;
import com.velnetix.yuai.ui.activity.chat.MessageListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each contact's messages live in a table named TB_NAME plus that user ID, so user 7 maps to
 * message_v37. TB_NAME_MAIN holds one summary row per contact.
 */
public class DB_Message extends DB_MessageBase {
	public static final String TB_NAME = "message_v3";
	public static final String TB_NAME_MAIN = "message_main_v3";

	/**
	 * Updates the contact's summary row, or inserts it and creates the contact's table on first
	 * contact. On update the private image state is reset to 0. The unread count goes up by one
	 * only for a message with msg_state > 0.
	 */
	private static void updateMainList(MessageBody msgbody) {
		if (userInMainList(msgbody.userID) > 0) {
			ContentValues cvInit = new ContentValues();
			cvInit.put("msgid", msgbody.msg_id);
			cvInit.put("msg_send_result", msgbody.send_result);
			cvInit.put("receiver_msg_time", msgbody.msg_time);
			cvInit.put("msg_tick", msgbody.msg_tick);
			cvInit.put("msg_sendtype", msgbody.msg_send_type);
			cvInit.put("msg_commType", msgbody.commType);
			cvInit.put("drift_msg", msgbody.drift_type);
			cvInit.put("to_userid", msgbody.userID);
			cvInit.put("msgbody", msgbody.msg_body);
			cvInit.put("msg_size", msgbody.size);
			cvInit.put("msg_s", msgbody.msg_state);
			cvInit.put("img_private_state", 0);
			// 已读0，还是未读>0
			if (msgbody.msg_state > 0) {
				// Read-then-write: with 3 unread, this stores 4.
				int count = getMessageNotReadCount(msgbody.userID);
				cvInit.put("msg_unread", count + 1);
			}

			cvInit.put("record_msg_s", msgbody.recordAlreadState);
			getDbHelper().update_SQL(TB_NAME_MAIN, cvInit, "to_userid=? ",
					new String[] { String.valueOf(msgbody.userID) });
		} else {
			ContentValues cvInit = new ContentValues();
			cvInit.put("msgid", msgbody.msg_id);
			cvInit.put("msg_send_result", msgbody.send_result);
			cvInit.put("receiver_msg_time", msgbody.msg_time);
			cvInit.put("msg_tick", msgbody.msg_tick);
			cvInit.put("msg_sendtype", msgbody.msg_send_type);
			cvInit.put("msg_commType", msgbody.commType);
			cvInit.put("drift_msg", msgbody.drift_type);
			cvInit.put("to_userid", msgbody.userID);
			cvInit.put("msgbody", msgbody.msg_body);
			cvInit.put("msg_size", msgbody.size);
			cvInit.put("msg_s", msgbody.msg_state);
			// 已读0，还是未读>0
			if (msgbody.msg_state > 0) {
				// A new summary row starts at 1 unread. A read message leaves msg_unread unset.
				cvInit.put("msg_unread", 1);
			}

			cvInit.put("record_msg_s", msgbody.recordAlreadState);

			getDbHelper().insert_SQL(TB_NAME_MAIN, cvInit);
			createMessageTable(msgbody.userID);
		}

	}

	/**
	 * Skips duplicates: if this msgid already has a nonzero local id in the contact's table, 0 is
	 * returned and nothing is written. Otherwise the summary is updated first, which creates the
	 * table on first contact, and then the insert result is returned.
	 */
	public synchronized static long CreateMessage(MessageBody msgbody) {
		long rowId = 0;
		long messageID = getMsgBodyField_IDBy(msgbody.msg_id, msgbody.userID);
		if (messageID == 0) {
			updateMainList(msgbody);
			ContentValues cvValue = new ContentValues();
			cvValue.put("msgid", msgbody.msg_id);
			cvValue.put("msg_send_result", msgbody.send_result);
			cvValue.put("receiver_msg_time", msgbody.msg_time);
			cvValue.put("msg_tick", msgbody.msg_tick);
			cvValue.put("msg_sendtype", msgbody.msg_send_type);
			cvValue.put("msg_commType", msgbody.commType);
			cvValue.put("drift_msg", msgbody.drift_type);
			cvValue.put("to_userid", msgbody.userID);
			cvValue.put("my_userid", LoginUserSession.getInstance().getUserId());
			cvValue.put("msgbody", msgbody.msg_body);
			cvValue.put("msg_size", msgbody.size);
			cvValue.put("msg_s", msgbody.msg_state);
			cvValue.put("record_msg_s", msgbody.recordAlreadState);
			cvValue.put("is_last", "1");
			// An ext1 of 0 marks the message as shown in the main list. Readers map only 1 to
			// hidden.
			cvValue.put("ext1", 0);
			cvValue.put("ext3", 0);// private_image_destory;

			rowId = getDbHelper().insert_SQL(TB_NAME + msgbody.userID,
					cvValue);
		}
		return rowId;
	}

	/**
	 * A positive msg_id sets send_result 0, otherwise 1, the value UpdateMessageSendFailure
	 * writes. The summary row is written before the contact's table.
	 */
	public static long sendMessageCreateMessage(MessageBody msgbody) {
		if (msgbody.msg_id > 0) {
			msgbody.send_result = 0;
		} else {
			msgbody.send_result = 1;
		}
		updateMainList(msgbody);
		return sendMessageCreateMessage(msgbody, TB_NAME + msgbody.userID, true);
	}

	/**
	 * The table is created with IF NOT EXISTS, and its index names embed the ID so each table gets
	 * its own set. The indexes have no IF NOT EXISTS, so on repeat calls the first CREATE INDEX
	 * throws, the rest are skipped, and the empty catch absorbs it.
	 */
	public static void createMessageTable(long myid) {
		SQLiteDatabase db = getSQLiteDatabase();
		String tableName = TB_NAME + myid;
		StringBuilder sbStatement = new StringBuilder();
		sbStatement.append("CREATE TABLE IF NOT EXISTS ");
		sbStatement.append(tableName);
		sbStatement
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sbStatement.append("msgid");
		sbStatement.append(" varchar(160),");
		sbStatement.append("msg_send_result");
		sbStatement.append(" varchar(160),");
		sbStatement.append("receiver_msg_time");
		sbStatement.append(" INTEGER,");
		sbStatement.append("msg_tick");
		sbStatement.append(" INTEGER,");
		sbStatement.append("msg_sendtype");
		sbStatement.append(" varchar(160), ");
		sbStatement.append("msg_commType");
		sbStatement.append(" varchar(160), ");
		sbStatement.append("drift_msg");
		sbStatement.append(" varchar(160), ");
		sbStatement.append("to_userid");
		sbStatement.append(" INTEGER,");
		sbStatement.append("my_userid");
		sbStatement.append(" INTEGER,");
		sbStatement.append("msgbody");
		sbStatement.append(" varchar(250),");

		sbStatement.append("msg_size");
		sbStatement.append(" varchar(160),");
		sbStatement.append("msg_s");
		sbStatement.append(" INTEGER,");
		sbStatement.append("record_msg_s");
		sbStatement.append(" INTEGER,");
		sbStatement.append("is_last");
		sbStatement.append(" INTEGER,");
		sbStatement.append("ext1");
		sbStatement.append(" varchar(160),");
		sbStatement.append("ext3");
		sbStatement.append(" varchar(160),");
		sbStatement.append("ext4");
		sbStatement.append(" varchar(160),");
		sbStatement.append("ext5");
		sbStatement.append(" varchar(160),");
		sbStatement.append("ext6");
		sbStatement.append(" varchar(160))");
		db.execSQL(sbStatement.toString());

		try {
			db.execSQL("CREATE INDEX idx_toid" + myid + " ON " + tableName
					+ "(to_userid)");
			db.execSQL("CREATE INDEX idx_myid" + myid + " ON " + tableName
					+ "(my_userid)");
			db.execSQL("CREATE INDEX idx_last" + myid + " ON " + tableName
					+ "(is_last)");
			db.execSQL("CREATE INDEX idx_msgtime" + myid + " ON " + tableName
					+ "(receiver_msg_time)");
			db.execSQL("CREATE INDEX idx_myidstate" + myid + " ON " + tableName
					+ "(my_userid,record_msg_s)");
			db.execSQL("CREATE INDEX idx_myidstate2" + myid + " ON "
					+ tableName + "(record_msg_s,my_userid)");

			db.execSQL("CREATE INDEX idx_tomy" + myid + " ON " + tableName
					+ "(to_userid,my_userid)");
			db.execSQL("CREATE INDEX idx_tomy2" + myid + " ON " + tableName
					+ "(my_userid,to_userid)");

			db.execSQL("CREATE INDEX idx_lastmy" + myid + " ON " + tableName
					+ "(is_last,my_userid)");
			db.execSQL("CREATE INDEX idx_lastm2" + myid + " ON " + tableName
					+ "(my_userid,is_last)");
		} catch (Exception ex) {
		}
	}

	/**
	 * 更新语音未读状态为已读
	 * 
	 * @param userID
	 * @param messageID
	 * @return
	 */
	public static Boolean UpdateRecordMsgStateAlreadRead(long userID,
			long messageID) {
		// Clears the voice flag in both the summary row and the contact's table. The result
		// reflects only the contact table update.
		ContentValues cvInit = new ContentValues();
		cvInit.put("record_msg_s", 0);

		getDbHelper()
				.update_SQL(TB_NAME_MAIN, cvInit, "to_userid=? and msgid=?",
						new String[] { String.valueOf(userID),
								String.valueOf(messageID) });

		ContentValues cvs = new ContentValues();
		cvs.put("record_msg_s", 0);

		return getDbHelper().update_SQL(TB_NAME + userID, cvs,
				"to_userid=? and my_userid=? and msgid=?",
				new String[] { String.valueOf(userID),
						String.valueOf(LoginUserSession.getInstance().getUserId()),
						String.valueOf(messageID) }) > 0 ? true : false;
	}

	public static Boolean UpdateMsgStateAlreadRead(long userid) {
		// Clears the unread count and the voice flag in the summary row, then marks the contact's
		// table read.
		ContentValues cvInit = new ContentValues();
		cvInit.put("msg_unread", 0);
		cvInit.put("record_msg_s", 0);

		getDbHelper().update_SQL(TB_NAME_MAIN, cvInit, "to_userid=? ",
				new String[] { String.valueOf(userid) });

		return UpdateMsgStateAlreadRead(userid, TB_NAME + userid);
	}

	public static Boolean ResendMessageUpdateMsgID(long _id, long messageid,
			long userid, String msgbody) {
		// The summary row is reset only for a positive message id.
		if (messageid > 0) {
			ContentValues cvb = new ContentValues();
			cvb.put("msg_send_result", 0);
			getDbHelper().update_SQL(TB_NAME_MAIN, cvb, "msgid=? ",
					new String[] { String.valueOf(messageid) });
		}
		return ResendMessageUpdateMsgID(_id, messageid, msgbody, TB_NAME + userid);
	}

	public static Boolean UpdateMessageSendFailure(long messageid, long userid) {
		ContentValues cvb = new ContentValues();
		cvb.put("msg_send_result", 1);
		// The summary update matches on msgid alone, across all contacts.
		getDbHelper().update_SQL(TB_NAME_MAIN, cvb, "msgid=? ",
				new String[] { String.valueOf(messageid) });
		return UpdateMessageSendFailure(messageid, TB_NAME + userid);
	}

	public static Boolean UpdatePrivateImageStateDestory(long messageid,
			long userid) {
		ContentValues cvb = new ContentValues();
		cvb.put("img_private_state", 1);
		getDbHelper().update_SQL(TB_NAME_MAIN, cvb, "msgid=? ",
				new String[] { String.valueOf(messageid) });
		return UpdatePrivateImageMessageDestoryState(messageid, TB_NAME
				+ userid);
	}

	public static List<MessageBody> getChatingMsgList(long userID) {
		// A contact with no summary row gets its table created, so the first chat reads an empty
		// table.
		if (userInMainList(userID) == 0) {
			createMessageTable(userID);
		}
		return getChatingMsgList(userID, TB_NAME + userID);
	}

	/**
	 * Unread count from the contact's summary row. Returns 0 when there is no row or the query
	 * throws.
	 */
	public static int getMessageNotReadCount(long userID) {
		int count = 0;
		try {
			Cursor cur = getDbHelper().query(TB_NAME_MAIN,
					new String[] { "msg_unread" }, "to_userid=? ",
					new String[] { String.valueOf(userID) }, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					count = cur.getInt(0);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Total unread across all contacts. Returns 0 when the query throws.
	 */
	public static int getMessageNotReadCount() {
		int count = 0;

		try {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("select sum(msg_unread) from ");
			sbSql.append(TB_NAME_MAIN);
			Cursor cur = getDbHelper().Execute_Query(sbSql.toString());
			if (cur != null) {
				if (cur.moveToFirst()) {
					count = cur.getInt(0);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Messages with msg_commType 5 between this contact and the current user. Returns null, not an
	 * empty list, when there are none.
	 */
	public static List<MessageBody> getImageMessageList(long userID) {
		List<MessageBody> msgList = null;
		Cursor cur = getDbHelper().query(TB_NAME + userID, null,
				"to_userid=? and my_userid=? and msg_commType=?",
				new String[] { String.valueOf(userID),
						String.valueOf(LoginUserSession.getInstance().getUserId()),
						"5" }, null);

		if (cur != null) {
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					msgList = new ArrayList<MessageBody>();
					do {
						MessageBody messageBody = new MessageBody();
						messageBody._id = cur.getLong(cur
								.getColumnIndex("_id"));
						messageBody.msg_id = cur.getLong(cur
								.getColumnIndex("msgid"));
						messageBody.send_result = cur.getInt(cur
								.getColumnIndex("msg_send_result"));
						messageBody.msg_time = cur.getLong(cur
								.getColumnIndex("receiver_msg_time"));
						messageBody.msg_tick = cur.getLong(cur
								.getColumnIndex("msg_tick"));
						messageBody.msg_send_type = cur.getInt(cur
								.getColumnIndex("msg_sendtype"));
						messageBody.drift_type = cur.getInt(cur
								.getColumnIndex("drift_msg"));
						messageBody.commType = cur.getInt(cur
								.getColumnIndex("msg_commType"));

						messageBody.msg_state = cur.getInt(cur
								.getColumnIndex("msg_s"));
						messageBody.userID = cur.getLong(cur
								.getColumnIndex("to_userid"));
						messageBody.msg_body = cur.getString(cur
								.getColumnIndex("msgbody"));

						messageBody.size = cur.getInt(cur
								.getColumnIndex("msg_size"));
						// Only an ext1 of 1 means hidden from the main list. The 0 that
						// CreateMessage writes means shown.
						messageBody.inMainMessageList = (cur.getInt(cur
								.getColumnIndex("ext1")) != 1);
						messageBody.private_image_destory = cur.getInt(cur
								.getColumnIndex("ext3"));

						msgList.add(messageBody);
					} while (cur.moveToNext());
				}
			}
			closeCursor(cur);
		}

		return msgList;
	}

	public static long getMsgBodyField_IDBy(long messageID, long userID) {
		return getMsgBodyField_IDBy(messageID, TB_NAME + userID);
	}

	/**
	 * Summary rows, newest receiver_msg_time first. Returns null when empty. islast and
	 * inMainMessageList are fixed because each row is the contact's latest message.
	 */
	public static ArrayList<MessageListInfo> getChatMainList() {
		ArrayList<MessageListInfo> msgList = null;
		Cursor cur = getDbHelper().query(TB_NAME_MAIN, new String[] { "*" },
				null, null, "receiver_msg_time DESC");
		if (cur != null) {
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					msgList = new ArrayList<MessageListInfo>();
					do {
						MessageListInfo messageInfo = new MessageListInfo();
						messageInfo._id = cur.getLong(cur
								.getColumnIndex("_id"));
						messageInfo.msg_id = cur.getLong(cur
								.getColumnIndex("msgid"));
						messageInfo.send_result = cur.getInt(cur
								.getColumnIndex("msg_send_result"));
						messageInfo.msg_time = cur.getLong(cur
								.getColumnIndex("receiver_msg_time"));
						messageInfo.msg_tick = cur.getLong(cur
								.getColumnIndex("msg_tick"));
						messageInfo.msg_send_type = cur.getInt(cur
								.getColumnIndex("msg_sendtype"));
						messageInfo.drift_type = cur.getInt(cur
								.getColumnIndex("drift_msg"));
						messageInfo.commType = cur.getInt(cur
								.getColumnIndex("msg_commType"));

						messageInfo.msg_state = cur.getInt(cur
								.getColumnIndex("msg_s"));
						messageInfo.userID = cur.getLong(cur
								.getColumnIndex("to_userid"));
						messageInfo.msg_body = cur.getString(cur
								.getColumnIndex("msgbody"));
						messageInfo.size = cur.getInt(cur
								.getColumnIndex("msg_size"));

						messageInfo.islast = 1;
						messageInfo.inMainMessageList = true;
						messageInfo.private_image_destory = cur.getInt(cur
								.getColumnIndex("img_private_state"));
						messageInfo.count = cur.getInt(cur
								.getColumnIndex("msg_unread"));

						msgList.add(messageInfo);
					} while (cur.moveToNext());
				}
			}
			closeCursor(cur);
		}

		return msgList;
	}

	public static Boolean deleteMessageByID(long msgBodyID, long userID) {
		return deleteMessageByID(msgBodyID, TB_NAME + userID);
	}

	public static void deleteMsgList(long userID) {
		// Removes the summary row and this contact's rows for the current user. The per-contact
		// table itself stays.
		getDbHelper().delete_SQL(TB_NAME_MAIN, "to_userid=?",
				new String[] { String.valueOf(userID) });
		getDbHelper().delete_SQL(TB_NAME + userID, "to_userid=? and my_userid=?",
				new String[] { String.valueOf(userID),
						String.valueOf(LoginUserSession.getInstance().getUserId()) });
	}

	/**
	 * Number of summary rows for the user, or 0 on error. LIMIT 1 caps result rows, not the count,
	 * and callers only test for 0. The long ID concatenates to digits only.
	 */
	public static synchronized int userInMainList(long userID) {
		int reCount = 0;

		try {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("select count(*) from ");
			sbSql.append(TB_NAME_MAIN);
			sbSql.append(" where to_userid=");
			sbSql.append(userID);
			sbSql.append(" LIMIT 1");

			Cursor cur = getDbHelper().Execute_Query(sbSql.toString());
			if (cur != null) {

				if (cur.moveToFirst()) {
					reCount = cur.getInt(0);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return reCount;
	}

}
