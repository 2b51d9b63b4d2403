/*
 * Keeps one shared DataBaseForSQLite, created and opened on first request under the class lock,
 * and hands out either it or its SQLiteDatabase; cursors are closed with any errors printed and
 * swallowed.
 */
package com.velnetix.yuai.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DB_Base {
	private static DataBaseForSQLite instance = null;

	public synchronized static DataBaseForSQLite getDbHelper() {
		if (instance == null) {
			instance = new DataBaseForSQLite();
			instance.openThisConntent();
			instance.getSQLiteHandler();
		}

		return instance;
	}

	public synchronized static SQLiteDatabase getSQLiteDatabase() {
		DataBaseForSQLite dbHelper = getDbHelper();
		return dbHelper != null ? dbHelper.getSQLiteHandler() : null;
	}

	public static void closeCursor(Cursor cur) {
		if (cur != null) {
			try {
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeDbHelper() {
		if (instance != null) {
			instance.closeConntent();
		}
		// Dropping the reference makes the next getDbHelper call create and open a new helper.
		instance = null;
	}
}
