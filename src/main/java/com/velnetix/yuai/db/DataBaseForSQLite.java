/*
 * Keeps one lazily opened SQLite handle and offers insert, replace, update, delete, query and
 * raw-SQL helpers on top of it. The write and query helpers first call openThisConntent, which
 * builds the nested open helper from the static context and caches the database it returns.
 * closeConntent releases that handle, so the next helper call opens it again. initAppContext has
 * to run before the first open, because the helper is built from the static context it stores. The
 * nested helper creates a user table, a message table with two indexes and a city table, and on a
 * version change it drops those tables and creates them again.
 */
package com.velnetix.yuai.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseForSQLite {

	private MySQLiteOpenHelper mySQLiteHelper;
	/**
	 * File name handed to the open helper; each instance uses the same file.
	 */
	private String db_name = "yuaiv3.db";
	/**
	 * Schema version given to SQLiteOpenHelper; when it is higher than the stored version, opening
	 * calls onUpgrade, e.g. a stored version of 2 gives onUpgrade(db, 2, 3).
	 */
	public int version = 3;
	/**
	 * Cached handle. It is null until openThisConntent succeeds and becomes null again after
	 * closeConntent.
	 */
	private SQLiteDatabase sqliteDatabase;
	/**
	 * Static, so it is shared by every instance and stays set after any one instance closes.
	 */
	private static Context mContext=null;
	public SQLiteDatabase getSQLiteHandler() {
		return sqliteDatabase;
	}
	/**
	 * A null argument is ignored and any stored context is kept.
	 */
	public static void initAppContext(Application application) {
		if (application != null) {
			mContext = application;
		}
	}
	public static Context getApplication() {
		return mContext;
	}
	public DataBaseForSQLite() {
		
	}

	/**
	 * The helper is built once and the database opened once, and later calls reuse the cached
	 * handle, so the writes below also go through this handle.
	 */
	public Boolean openThisConntent() {
		if (this.mySQLiteHelper == null)
			this.mySQLiteHelper = new MySQLiteOpenHelper(mContext,
					this.db_name);

		if (this.mySQLiteHelper != null && this.sqliteDatabase == null) {
			this.sqliteDatabase = this.mySQLiteHelper.getReadableDatabase();
		}
		return this.sqliteDatabase != null ? true : false;
	}

	public void closeConntent() {
		if (this.sqliteDatabase != null && this.sqliteDatabase.isOpen()) {
			this.sqliteDatabase.close();
			// drop the closed handle so the next call reopens the database
			this.sqliteDatabase = null;
		}
	}

	/**
	 * Returns -1 when the database cannot be opened, and otherwise the result of
	 * SQLiteDatabase.replace.
	 */
	public long replace_SQL(String SqlTable, ContentValues Param) {
		if (!openThisConntent())
			return  -1;
		return getSQLiteHandler().replace(SqlTable, null, Param);
	}

	public long insert_SQL(String SqlTable, ContentValues Param) {
		if (!openThisConntent())
			return  -1;
		return getSQLiteHandler().insert(SqlTable, null, Param);
	}

	/**
	 * Passes no where clause, so every row in the table is updated.
	 */
	public int update_SQL(String SqlTable, ContentValues Param) {
		return update_SQL(SqlTable, Param, null, null);
	}

	/**
	 * Returns -1 when opening fails, and otherwise the number of rows changed.
	 */
	public int update_SQL(String SqlTable, ContentValues Param,
                          String whereClause, String[] whereArgs) {
		if (!openThisConntent())
			return  -1;
		return getSQLiteHandler()
				.update(SqlTable, Param, whereClause, whereArgs);
	}

	/**
	 * A where clause of "1" matches every row, so the table is emptied and the deleted count comes
	 * back.
	 */
	public int delete_SQL(String SqlTable) {
		return delete_SQL(SqlTable, "1", null);
	}

	public int delete_SQL(String SqlTable, String whereClause, String[] whereArgs) {
		if (!openThisConntent())
			return  -1;
		return getSQLiteHandler().delete(SqlTable, whereClause, whereArgs);
	}

	/**
	 * Does not open the database itself, so openThisConntent must already have succeeded or the
	 * handle is null.
	 */
	public Cursor Execute_Query(String SQL) {
		return getSQLiteHandler().rawQueryWithFactory(null, SQL, null, null);
	}

	/**
	 * These overloads pass null for the arguments they lack and all go through queryWithFactory.
	 */
	public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String orderBy) {
		return queryWithFactory(null, false, table, columns, selection, selectionArgs, null,
                null, orderBy, null);
	}

	public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String orderBy, String limit) {
		return queryWithFactory(null, false, table, columns, selection, selectionArgs,
                null, null, orderBy, limit);
	}

	public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy) {
		return queryWithFactory(null, false, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, null);
	}

	public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy,
                        String limit) {
		return queryWithFactory(null, false, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
	}

	/**
	 * Returns null when opening fails or the query throws; the exception is printed and not
	 * rethrown, so callers must check for null.
	 */
	public Cursor queryWithFactory(SQLiteDatabase.CursorFactory factory, boolean distinct,
			String table, String[] colums, String whereclase,
			String[] whereArgs, String groupBy, String having, String orderBy,
			String limit) {
		
		if (!openThisConntent())
			return  null;

		Cursor ct = null;
		try {
			ct = getSQLiteHandler().queryWithFactory(factory, distinct, table,
					colums, whereclase, whereArgs, groupBy, having, orderBy,
					limit);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ct;
	}

	/**
	 * Returns false when opening fails or the statement throws, and true otherwise.
	 */
	public Boolean execute_SQL(String sqlstr) {

		if (!openThisConntent())
			return false;

		Boolean ct = true;
		try {
			getSQLiteHandler().execSQL(sqlstr);
		} catch (Exception ex) {
			ex.printStackTrace();
			ct = false;
		}

		return ct;
	}

	/**
	 * 创建数据库和表的类
	 * 
	 */
	private class MySQLiteOpenHelper extends SQLiteOpenHelper {
		public MySQLiteOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Uses the outer instance's version field as the schema version.
		 */
		public MySQLiteOpenHelper(Context context, String name) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("sql-sql", "创建");
			db.execSQL("CREATE TABLE IF NOT EXISTS user_t (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid varchar(160),u_auth varchar(160),un varchar(160),up varchar(160),fp varchar(160),tp varchar(160),nn varchar(160),sex varchar(160), bd varchar(160),u_st varchar(160),u_sv varchar(160),u_sv_lenght varchar(160),u_sv_lick varchar(160),hometown varchar(160),job varchar(160),hobbies varchar(160),change_time varchar(160),vip varchar(160),goldcoin varchar(160),credit varchar(160),star varchar(160),price varchar(160),login_type varchar(160),l_t varchar(160),o_id varchar(160))");
			db.execSQL("CREATE TABLE IF NOT EXISTS message_main_v3 (_id INTEGER PRIMARY KEY AUTOINCREMENT,msgid varchar(160),msg_send_result varchar(160),receiver_msg_time INTEGER,msg_tick INTEGER,msg_sendtype varchar(160), msg_commType varchar(160), drift_msg varchar(160), to_userid INTEGER,msgbody varchar(250),msg_size varchar(160),msg_s INTEGER,msg_unread INTEGER,img_private_state INTEGER,record_msg_s INTEGER)");
			// Indexes for lookups by recipient and ordering by receive time.
			db.execSQL("CREATE INDEX idx_to ON message_main_v3(to_userid)");
			db.execSQL("CREATE INDEX idx_mainmsgtime ON message_main_v3(receiver_msg_time)");
			//大数据库表-城市
			try {
				// The city table is built in its own transaction; a failure is logged and not
				// rethrown, so the two tables above are kept.
				db.beginTransaction();
				// Dropping first means the city table always starts with this schema.
				db.execSQL("DROP TABLE IF EXISTS citys");
				db.execSQL("CREATE TABLE IF NOT EXISTS citys(`_id` int(10) NOT NULL PRIMARY KEY,`pi` int(10) DEFAULT -1,`cn` varchar(15),`ext1` varchar(500),`ext2` varchar(500),`ext3` varchar(500),`ext4` varchar(500),`ext5` varchar(500),`ext6` varchar(500),`ext7` varchar(500),`ext8` varchar(500),`ext9` varchar(500),`ext10` varchar(500),`ext11` blob,`ext12` blob,`ext13` blob,`ext14` blob,`ext15` blob)");
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("sql-sql", "城市数据库列表创建失败!");
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * Stored rows in the user and message tables are lost on every version change, and
		 * onCreate then drops and rebuilds the city table as well.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS user_t");
			db.execSQL("DROP TABLE IF EXISTS message_v3");
			db.execSQL("DROP TABLE IF EXISTS message_main_v3");
			onCreate(db);
		}

	}

}
