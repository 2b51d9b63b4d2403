/*
 * Keeps the logged-in user's own profile in the user_t table, which insertUser treats as holding
 * one row by clearing it before each insert. Profile fields from JsonOneSelfUserInfo are written
 * column by column. The password is encrypted through EncryptUtils on the way in and decrypted in
 * queryUserInfo on the way out, and all three calls use the same key string. Partial edits go
 * through updateUserInfo, which writes only non-empty strings, or through the single-column
 * updaters keyed by uid. The query helpers read one column for a given uid, and getUserCount and
 * deleteAllData back the clear-before-insert step.
 */
package com.velnetix.yuai.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnetix.yuai.common.EncryptUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonOneSelfUserInfo;
import com.velnetix.yuai.json.JsonUpdateUserInfo;

/**
 * @Title: DB_MyUsers.java
 * @Description: 当前用户表对应的信息
 *               <p/>
 */
public class DB_MyUsers extends DB_Base {

	/**
	 * Table name shared by every query, update and delete in this class.
	 */
	public static final String TB_NAME = "user_t";

	public static final String _ID = "_id";
	/**
	 * uid is the key used by updateUserInfo, the single-field updaters and the single-field
	 * queries.
	 */
	public static final String DBField_UserID = "uid";// long
	public static final String DBField_Auth = "u_auth";// int
	public static final String DBField_UserName = "un";// String
	public static final String DBField_UerPass = "up";// String
	public static final String DBField_FacePath = "fp";// String

	public static final String DBField_ThumbPath = "tp";// String
	public static final String DBField_NickName = "nn";// String
	public static final String DBField_Sex = "sex";// int
	public static final String DBField_Birthday = "bd";// String
	public static final String DBField_SIGN_TEXT = "u_st";// String

	public static final String DBField_SIGN_VOICE = "u_sv";// String
	/**
	 * These spellings are the actual column names. Changing the strings changes which columns are
	 * read and written.
	 */
	public static final String DBField_SIGN_VOICE_Length = "u_sv_lenght";// int
	public static final String DBField_SIGN_VOICE_Like = "u_sv_lick";// int
	public static final String DBField_HomeTown = "hometown";// String
	public static final String DBField_Job = "job";// String

	public static final String DBField_Hobbies = "hobbies";// String
	public static final String DBField_Change_time = "change_time";// String
	public static final String DBField_Vip = "vip";// int
	public static final String DBField_Goldcoin = "goldcoin";// long
	public static final String DBField_Credit = "credit";// long

	public static final String DBField_Star = "star";// int
	public static final String DBField_CallPrice = "price";// int
	/** Holds the user's state value (UserInfo.state), whatever the column name says. */
	public static final String DBField_State = "login_type";// int
	/**
	 * The login type lives in l_t, while the column literally named login_type holds the state
	 * value through DBField_State.
	 */
	public static final String DBField_LOGIN_TYPE = "l_t";// int

	public static final String DBField_OPEN_ID = "o_id";// String

	/**
	 * 保存用户基础信息
	 * 
	 * @param UserInfo
	 * @return
	 */
	public static boolean insertUser(JsonOneSelfUserInfo.BasicsMySelefUserInfo UserInfo) {
		// Only one user row is kept: existing rows are wiped before the new profile is inserted.
		// Logging in with another account therefore replaces the previous profile.
		if (getUserCount() > 0) {
			deleteAllData();
		}
		ContentValues values = new ContentValues();
		values.put(DBField_UserID, UserInfo.id);
		values.put(DBField_Auth, UserInfo.auth);
		values.put(DBField_UserName, UserInfo.mobile);
		String upass = UserInfo.password;
		try {
			// An empty password is stored as given without encryption. If encrypt throws, upass
			// keeps its incoming value, and that value is what gets stored.
			if(!StringUtils.stringEmpty(upass)){
				upass = EncryptUtils.encrypt(upass, "ENCRYPTION_KEY_PLACEHOLDER");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		values.put(DBField_UerPass, upass);
		values.put(DBField_FacePath, UserInfo.face);
		values.put(DBField_ThumbPath, UserInfo.thumb);
		values.put(DBField_NickName, UserInfo.nickname);
		values.put(DBField_Sex, UserInfo.sex);
		values.put(DBField_Birthday, UserInfo.birthday);
		values.put(DBField_SIGN_TEXT, UserInfo.signtext);
		values.put(DBField_SIGN_VOICE, UserInfo.signvoice);
		values.put(DBField_SIGN_VOICE_Length, UserInfo.signvoicelength);
		values.put(DBField_SIGN_VOICE_Like, UserInfo.signvoicelike);
		values.put(DBField_HomeTown, UserInfo.hometown);
		values.put(DBField_Job, UserInfo.job);
		values.put(DBField_Hobbies, UserInfo.hobbies);
		values.put(DBField_Change_time, UserInfo.changetime);
		values.put(DBField_Vip, UserInfo.vip);
		values.put(DBField_Goldcoin, UserInfo.goldcoin);
		values.put(DBField_Credit, UserInfo.credit);
		values.put(DBField_Star, UserInfo.star);
		values.put(DBField_CallPrice, UserInfo.callprice);
		values.put(DBField_State, UserInfo.state);
		values.put(DBField_LOGIN_TYPE, UserInfo.loginType);
		values.put(DBField_OPEN_ID, UserInfo.openId);


		// Succeeds when insert_SQL returns a value greater than 0.
		return getDbHelper().insert_SQL(TB_NAME, values) > 0;
	}

	/**
	 * 保存编辑后的新增信息
	 * @param UserInfo
	 * @return
	 */
	public static boolean updateUserInfo(JsonUpdateUserInfo.BasicsSubmitUserInfo UserInfo) {
		// A null argument returns false without touching the table.
		if (UserInfo != null) {
			ContentValues values = new ContentValues();

			// Empty strings are skipped so that a partial edit leaves those columns unchanged.
			if (!StringUtils.stringEmpty(UserInfo.face)) {
				values.put(DBField_FacePath, UserInfo.face);
			}

			if (!StringUtils.stringEmpty(UserInfo.thumb)) {
				values.put(DBField_ThumbPath, UserInfo.thumb);
			}

			if (!StringUtils.stringEmpty(UserInfo.nickname)) {
				values.put(DBField_NickName, UserInfo.nickname);
			}

			if (!StringUtils.stringEmpty(UserInfo.birthday)) {
				values.put(DBField_Birthday, UserInfo.birthday);
			}

			if (!StringUtils.stringEmpty(UserInfo.signtext)) {
				values.put(DBField_SIGN_TEXT, UserInfo.signtext);
			}

			if (!StringUtils.stringEmpty(UserInfo.signvoice)) {
				values.put(DBField_SIGN_VOICE, UserInfo.signvoice);
			}

			if (!StringUtils.stringEmpty(UserInfo.hometown)) {
				values.put(DBField_HomeTown, UserInfo.hometown);
			}

			if (!StringUtils.stringEmpty(UserInfo.job)) {
				values.put(DBField_Job, UserInfo.job);
			}

			if (!StringUtils.stringEmpty(UserInfo.hobbies)) {
				values.put(DBField_Hobbies, UserInfo.hobbies);
			}
			
			// sex has no emptiness check and is written on every call, so the caller must always
			// fill it.
			values.put(DBField_Sex, UserInfo.sex);
			
			
		   // The row is chosen by the session's user id, not by any id inside UserInfo. Returns
		   // true when at least one row matched.
		   int resutl =  getDbHelper().update_SQL(
					TB_NAME,
					values,
					DBField_UserID + "=?",
					new String[] { String.valueOf(LoginUserSession.getInstance()
							.getUserId()) });
			if(resutl > 0){
				return true;
			}else{
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 更新用户表的单个字段
	 * 
	 * @param db_field
	 * @param content
	 * @param userID
	 * @return
	 */
	public static boolean updateUserFieldTypeObject(String db_field,
			Object content, long userID) {
		// Only String, Integer and Long values are put. Any other type, or null, leaves values
		// empty, and the update is still issued.
		ContentValues values = new ContentValues();
		if (content instanceof String) {
			values.put(db_field, String.valueOf(content));
		} else if (content instanceof Integer) {
			values.put(db_field, (Integer) content);
		} else if (content instanceof Long) {
			values.put(db_field, (Long) content);
		}
		// Returns true when at least one row with the given uid was updated.
		int resutl = getDbHelper().update_SQL(TB_NAME, values,
				DBField_UserID + "=?", new String[] { String.valueOf(userID) });
		if (resutl > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 加密后保存用户密码
	 * 
	 * @param passward
	 * @param userID
	 * @return
	 */
	public static boolean updateUserPassword(String passward,
			long userID) {
		
		// Encrypts with the same key that queryUserInfo decrypts with. If encryption throws, the
		// argument is passed on unchanged.
		try {
			passward = EncryptUtils.encrypt(passward, "ENCRYPTION_KEY_PLACEHOLDER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return updateUserFieldTypeObject(DBField_UerPass,passward,userID);
	}

	/**
	 * 获取用户基础信息
	 * 
	 */
	public static JsonOneSelfUserInfo.BasicsMySelefUserInfo queryUserInfo() {
		JsonOneSelfUserInfo.BasicsMySelefUserInfo userInfo = null;

		// Ordering by _id descending and reading the first row means the most recently inserted
		// row wins if more than one exists. The query is not filtered by uid.
		Cursor cursor = getDbHelper().query(TB_NAME, null, null, null,
				_ID + " DESC");

		if (null != cursor) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {

				userInfo = new JsonOneSelfUserInfo.BasicsMySelefUserInfo();
				userInfo.id = cursor.getLong(cursor
						.getColumnIndex(DBField_UserID));
				userInfo.mobile = cursor.getString(cursor
						.getColumnIndex(DBField_UserName));
				userInfo.face = cursor.getString(cursor
						.getColumnIndex(DBField_FacePath));
				userInfo.thumb = cursor.getString(cursor
						.getColumnIndex(DBField_ThumbPath));
				userInfo.nickname = cursor.getString(cursor
						.getColumnIndex(DBField_NickName));
				userInfo.sex = cursor.getInt(cursor
						.getColumnIndex(DBField_Sex));
				userInfo.birthday = cursor.getString(cursor
						.getColumnIndex(DBField_Birthday));
				userInfo.signtext = cursor.getString(cursor
						.getColumnIndex(DBField_SIGN_TEXT));
				userInfo.signvoice = cursor.getString(cursor
						.getColumnIndex(DBField_SIGN_VOICE));
				userInfo.signvoicelength = cursor.getInt(cursor
						.getColumnIndex(DBField_SIGN_VOICE_Length));
				userInfo.signvoicelike = cursor.getInt(cursor
						.getColumnIndex(DBField_SIGN_VOICE_Like));
				userInfo.hometown = cursor.getString(cursor
						.getColumnIndex(DBField_HomeTown));
				userInfo.job = cursor.getString(cursor
						.getColumnIndex(DBField_Job));
				userInfo.hobbies = cursor.getString(cursor
						.getColumnIndex(DBField_Hobbies));
				userInfo.changetime = cursor.getString(cursor
						.getColumnIndex(DBField_Change_time));

				userInfo.vip = cursor.getInt(cursor
						.getColumnIndex(DBField_Vip));
				userInfo.goldcoin = cursor.getLong(cursor
						.getColumnIndex(DBField_Goldcoin));
				userInfo.credit = cursor.getInt(cursor
						.getColumnIndex(DBField_Credit));
				userInfo.star = cursor.getInt(cursor
						.getColumnIndex(DBField_Star));
				userInfo.callprice = cursor.getInt(cursor
						.getColumnIndex(DBField_CallPrice));
				userInfo.state = cursor.getInt(cursor
						.getColumnIndex(DBField_State));
				userInfo.loginType = cursor.getInt(cursor
						.getColumnIndex(DBField_LOGIN_TYPE));
				userInfo.openId = cursor.getString(cursor
						.getColumnIndex(DBField_OPEN_ID));
				
				// Decryption is skipped for empty values. On failure the stored text is returned
				// as it is.
				String upass = cursor.getString(cursor
						.getColumnIndex(DBField_UerPass));
				try {
					if( !StringUtils.stringEmpty(upass)){
						 upass = EncryptUtils.decrypt(upass, "ENCRYPTION_KEY_PLACEHOLDER");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				userInfo.password = upass;

			}
			closeCursor(cursor);
		}
		return userInfo;
	}

	/**
	 * 获取用户表对应的String 类型字段信息
	 * 
	 * @param TB_Field
	 * @return
	 */
	public static String queryUserFieldTypeString(String TB_Field, long userID) {
		String content = null;
		// Reads a single column named by the caller. null is returned when no row has that uid.
		Cursor cursor = getDbHelper().query(TB_NAME, new String[] { TB_Field },
				DBField_UserID + "=?",
				new String[] { String.valueOf(userID) }, null);

		if (null != cursor) {
			// moveToLast picks the last matching row if the uid appears more than once.
			if (cursor.getCount() > 0 && cursor.moveToLast()) {
				content = cursor.getString(0);
			}
			closeCursor(cursor);
		}
		return content;
	}

	/**
	 * 获取用户表对应的Integer 类型字段信息
	 * 
	 * @param TB_Field
	 * @return
	 */
	public static int queryUserFieldTypeInteger(String TB_Field, long userID) {
		// -1 is returned when the cursor is null or no row has that uid.
		int content = -1;
		Cursor cursor = getDbHelper().query(TB_NAME, new String[] { TB_Field },
				DBField_UserID + "=?",
				new String[] { String.valueOf(userID) }, null);

		if (null != cursor) {
			if (cursor.getCount() > 0 && cursor.moveToLast()) {
				content = cursor.getInt(0);
			}
			closeCursor(cursor);
		}
		return content;
	}

	/**
	 * 获取用户表的数据条数
	 * 
	 */
	public static int getUserCount() {
		int count = 0;
		// count(*) with no filter counts every row in user_t, whichever user each row belongs to.
		Cursor cursor = getDbHelper().query(TB_NAME, new String[] { "count(*)" },
				null, null, null, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			closeCursor(cursor);
		}

		return count;
	}

	/**
	 * 删除表中所有的数据
	 * 
	 */
	public static Boolean deleteAllData() {
		// _id > 0 matches every row with a positive _id. Returns true when anything was deleted,
		// so an already empty table gives false.
		int count = getDbHelper().delete_SQL(TB_NAME, _ID + ">?",
				new String[] { String.valueOf(0) });
		if (count > 0) {
			return true;
		} else
			return false;
	}

}
