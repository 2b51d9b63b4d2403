/*
 * Reads and writes the citys table through the shared helper from DB_Base, where each row has an
 * id, a parent id, a name, pinyin fields, a code and coordinates. Rows are added from CityInfo
 * objects or from raw value lines spliced into a replace statement. Every query returns a list
 * built by one cursor reader, which closes the cursor. Top-level rows carry parent id -1, so the
 * province list selects that value and the search methods leave it out.
 */
package com.velnetix.yuai.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 向城市字典表添加数据
 */
public class DB_City extends DB_Base {

	/**
	 * Holds one row, where -1 in _ID or Pid means the value is unset; the query reader fills only
	 * _ID, Pid and City_Name.
	 */
	public static class CityInfo {
		public long _ID = -1;
		public long Pid = -1;
		public String City_Name;
		public String LO;
		public String LA;
		public String City_Code;

		public CityInfo() {

		}

		public CityInfo(long id, String City_Name) {
			this._ID = id;
			this.City_Name = City_Name;
		}
	}

	/**
	 * Runs a count(*) query and returns 0 when the cursor is null or has no row, closing the
	 * cursor itself.
	 */
	public static int GetDBCount() {

		Cursor cur = getDbHelper().query(DB_City.TB_NAME, new String[] { "count(*)" },
				null, null, null, null, null, null);
		int total = 0;
		if (cur != null) {
			if (cur.moveToFirst()) {
				total = cur.getInt(0);
			}
			closeCursor(cur);
		}

		return total;
	}

	public static final String TB_NAME = "citys";
	public static final String DBField_ID = "_id";
	public static final String DBField_ParentID = "pi";
	public static final String DBField_CityName = "cn";
	public static final String DBField_Piny = "ext1";
	public static final String DBField_PinyLetter = "ext2";
	public static final String DBField_CityCode = "ext8";
	public static final String DBField_LA = "ext9";
	public static final String DBField_LO = "ext10";

	// 组装写入数据库的字段
	private ContentValues SetPush(CityInfo cityinfo, Boolean isInit) {
		// Only fields that are set are put into the values; _ID is written only when isInit is
		// true.
		ContentValues contentvalues = new ContentValues();
		if (isInit) {
			contentvalues.put(DBField_ID, cityinfo._ID);
		}

		// A Pid of 0 or below, including the default -1, is left out instead of being stored.
		if (cityinfo.Pid > 0) {
			contentvalues.put(DBField_ParentID, cityinfo.Pid);
		}

		if (cityinfo.City_Name != null) {
			contentvalues.put(DBField_CityName, cityinfo.City_Name);
		}

		if (cityinfo.City_Code != null) {
			contentvalues.put(DBField_CityCode, cityinfo.City_Code);
		}

		if (cityinfo.LA != null) {
			contentvalues.put(DBField_LA, cityinfo.LA);
		}

		if (cityinfo.LO != null) {
			contentvalues.put(DBField_LO, cityinfo.LO);
		}

		return contentvalues;
	}

	// 遍历List，将城市信息写入数据库
	public void CheckCityInsertCity(List<CityInfo> cityinfolist) {
		if (cityinfolist != null) {
			for (CityInfo cityinfo : cityinfolist) {
				// Entries without a positive id are skipped, and each one kept is inserted with
				// its own id.
				if (cityinfo._ID > 0) {
					getDbHelper().insert_SQL(TB_NAME, SetPush(cityinfo, true));
				}
			}

			if (cityinfolist != null) {
				// The caller's list is emptied after writing.
				cityinfolist.clear();
			}
		}
	}

	private List<CityInfo> PublicGetData(Cursor cur) {
		List<CityInfo> cityinfolist = new ArrayList<CityInfo>();
		if (cur != null) {
			// An empty result gives an empty list, never null.
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					do {
						CityInfo cityinfo = new CityInfo();
						cityinfo._ID = cur.getLong(cur
								.getColumnIndex(DB_City.DBField_ID));
						cityinfo.Pid = cur.getLong(cur
								.getColumnIndex(DB_City.DBField_ParentID));
						cityinfo.City_Name = cur.getString(cur
								.getColumnIndex(DB_City.DBField_CityName));
						cityinfolist.add(cityinfo);
					} while (cur.moveToNext());
				}
			}

			closeCursor(cur);
		}
		return cityinfolist;
	}

	// 取得所有的省份
	public List<CityInfo> GetProvince() {
		// Provinces are the rows whose parent id is -1, sorted by the pinyin column.
		return PublicGetData(getDbHelper().query(DB_City.TB_NAME, null,
				DB_City.DBField_ParentID + "=?", new String[] { "-1" }, null,
				null, DB_City.DBField_Piny + "  asc"));
	}

	// 取得城市从父编码
	public List<CityInfo> GetCtiy(String pid) {
		// Returns the rows whose parent column equals pid, also in pinyin order.
		return PublicGetData(getDbHelper().query(DB_City.TB_NAME, null,
				DB_City.DBField_ParentID + "=?", new String[] { pid }, null,
				null, DB_City.DBField_Piny + "  asc"));
	}

	/**
	 * clear citys table data.
	 * 
	 */
	public static void ClearCity() {
		// The delete has no where clause, so every row is removed.
		StringBuilder sb = new StringBuilder();
		sb.append("delete from ");
		sb.append(TB_NAME);
		getDbHelper().execute_SQL(sb.toString());
	}

	public void startInsertCity() {
	}

	/**
	 * 按文件中的一行数据写入城市表
	 */
	public static void GetInsertCity(String FileLine) {
		try {
			StringBuilder sbInfo = new StringBuilder();
			sbInfo.append("replace into ");
			sbInfo.append(TB_NAME);
			sbInfo.append(" values(");
			sbInfo.append(FileLine);
			// FileLine must end inside an open quoted value: this suffix closes that quote and
			// pads the remaining columns with empty or 0 values. Replace into overwrites any row
			// with the same key, and errors are printed and swallowed.
			sbInfo.append("','','','','','','0','0','0','','','','','')");
			getDbHelper().execute_SQL(sbInfo.toString());

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public List<CityInfo> getCtiyFromFirstChar(String firstChar) {
		List<CityInfo> list = new ArrayList<CityInfo>();
		// 转义单引号，避免拼接进SQL时出错
		String escaped = String.valueOf(firstChar).replace("'", "''");
		StringBuilder sbSQL = new StringBuilder();
		sbSQL.append("select * from  ");
		sbSQL.append(TB_NAME);
		sbSQL.append(" where (");
		sbSQL.append(DBField_PinyLetter);
		sbSQL.append(" like '%");
		sbSQL.append(escaped);
		sbSQL.append("%' or ");
		sbSQL.append(DBField_Piny);
		sbSQL.append(" like '%");
		sbSQL.append(escaped);
		sbSQL.append("%')");
		sbSQL.append(" and ");
		sbSQL.append(DBField_ParentID);
		sbSQL.append(" !=-1");
		sbSQL.append(" order by ");
		sbSQL.append(DBField_Piny);

		// For these four names, spelled out or abbreviated, the matched rows get one extra entry
		// that carries only the Chinese name.
		if ("beijing".equals(firstChar) || "bj".equals(firstChar)) {
			return setCityNameInList(firstChar, sbSQL.toString(), list, "北京");
		} else if ("shanghai".equals(firstChar) || "sh".equals(firstChar)) {
			return setCityNameInList(firstChar, sbSQL.toString(), list, "上海");
		} else if ("zhongqing".equals(firstChar) || "zq".equals(firstChar)) {
			return setCityNameInList(firstChar, sbSQL.toString(), list, "重庆");
		} else if ("tianjin".equals(firstChar) || "tj".equals(firstChar)) {
			return setCityNameInList(firstChar, sbSQL.toString(), list, "天津");
		} else {
			return PublicGetData(getDbHelper().Execute_Query(sbSQL.toString()));
		}
	}

	private List<CityInfo> setCityNameInList(String firstChar, String sql,
			List<CityInfo> list, String cityName) {
		CityInfo info = new CityInfo();
		info.City_Name = cityName;
		List<CityInfo> tmpList = PublicGetData(getDbHelper().Execute_Query(sql));
		// The extra entry goes after the query rows, with _ID and Pid left at -1.
		tmpList.add(info);
		return tmpList;
	}

	public List<CityInfo> getCtiyFromChinese(String Chinese) {
		StringBuilder sbSQL = new StringBuilder();
		sbSQL.append("select * from  ");
		sbSQL.append(TB_NAME);
		sbSQL.append(" where ");
		sbSQL.append(DBField_CityName);
		sbSQL.append(" like '%");
		// This matches any name containing the text, leaves out parent -1 rows and sorts by name;
		// for example, input 州 returns every city whose name contains 州.
		sbSQL.append(String.valueOf(Chinese).replace("'", "''"));
		sbSQL.append("%'");
		sbSQL.append(" and ");
		sbSQL.append(DBField_ParentID);
		sbSQL.append(" !=-1");
		sbSQL.append(" order by ");
		sbSQL.append(DBField_CityName);

		return PublicGetData(getDbHelper().Execute_Query(sbSQL.toString()));
	}
}
