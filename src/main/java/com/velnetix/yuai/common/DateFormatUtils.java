package com.velnetix.yuai.common;

import com.velnetix.yuai.init.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化工具类。服务器时间格式为 yyyy-MM-dd HH:mm:ss, 生日格式为 yyyy-MM-dd。
 */
public class DateFormatUtils {

	private static final String PATTERN_DATE = "yyyy-MM-dd";
	private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** 星座名称, 下标为星座序号 */
	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	/** 每月中换星座的日子(1 月起) */
	private static final int[] CONSTELLATION_EDGE_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** 由生日算年龄(周岁), 日期无法解析时为 0 */
	public static int getAge(String birthday) {
		int[] date = parseBirthday(birthday);
		if (date == null) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - date[0];
		int month = now.get(Calendar.MONTH) + 1;
		if (month < date[1] || (month == date[1] && now.get(Calendar.DAY_OF_MONTH) < date[2])) {
			age--;
		}
		return age < 0 ? 0 : age;
	}

	/** 生日的月份(数字字符串) */
	public static String FormatDataStr_Month(String birthday) {
		return String.valueOf(parseBirthdayOrDefault(birthday)[1]);
	}

	/** 生日的日(数字字符串) */
	public static String FormatDataStr_Day(String birthday) {
		return String.valueOf(parseBirthdayOrDefault(birthday)[2]);
	}

	/** 由月、日得到星座 */
	public static String getConstellation(int month, int day) {
		if (month < 1 || month > 12) {
			return "";
		}
		return day < CONSTELLATION_EDGE_DAYS[month - 1] ? CONSTELLATIONS[month - 1] : CONSTELLATIONS[month];
	}

	/** 把 "1990-3-7" 这样的日期整理成 yyyy-MM-dd, 无法解析时原样返回 */
	public static String normalizeDate(String date) {
		int[] parts = parseBirthday(date);
		if (parts == null) {
			return date;
		}
		return String.format(Locale.US, "%04d-%02d-%02d", parts[0], parts[1], parts[2]);
	}

	/** 最后通话时间的显示, 无法解析时原样返回 */
	public static String FormatDataStr_Callout(String time) {
		Date date = parseDateTime(time);
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
	}

	/** 聊天时间: 今天 HH:mm, 昨天 HH:mm, 今年 MM-dd HH:mm, 其它 yyyy-MM-dd HH:mm */
	public static String formatDateTime(long time) {
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
		String hourMinute = new SimpleDateFormat("HH:mm", Locale.US).format(target.getTime());
		if (isSameDay(target, today)) {
			return hourMinute;
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(target, yesterday)) {
			return "昨天 " + hourMinute;
		}
		if (target.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(target.getTime());
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(target.getTime());
	}

	/** 列表中的相对时间, 无法解析时原样返回 */
	public static String formatDateTimeByBBS(String time) {
		Date date = parseDateTime(time);
		if (date == null) {
			return time;
		}
		return formatRelative(date.getTime());
	}

	/** 保存的时间戳(毫秒)的相对时间 */
	public static String formatRelativeTime(long time) {
		return formatRelative(time);
	}

	/** 刚刚, N分钟前, N小时前, N天前(30 天内), 其它 yyyy-MM-dd */
	private static String formatRelative(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return (diff / MINUTE) + "分钟前";
		}
		if (diff < DAY) {
			return (diff / HOUR) + "小时前";
		}
		if (diff < 30 * DAY) {
			return (diff / DAY) + "天前";
		}
		return new SimpleDateFormat(PATTERN_DATE, Locale.US).format(new Date(time));
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static Date parseDateTime(String time) {
		if (StringUtils.stringEmpty(time)) {
			return null;
		}
		String[] patterns = { PATTERN_DATE_TIME, "yyyy-MM-dd HH:mm", PATTERN_DATE };
		for (String pattern : patterns) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				format.setLenient(false);
				return format.parse(time.trim());
			} catch (ParseException e) {
				// 尝试下一种格式
			}
		}
		return null;
	}

	/** 解析 y-M-d 形式的日期为 {年, 月, 日}, 无法解析时为 null */
	private static int[] parseBirthday(String birthday) {
		if (StringUtils.stringEmpty(birthday)) {
			return null;
		}
		String datePart = birthday.trim().split(" ")[0];
		String[] parts = datePart.split("-");
		if (parts.length != 3) {
			return null;
		}
		try {
			int year = Integer.parseInt(parts[0]);
			int month = Integer.parseInt(parts[1]);
			int day = Integer.parseInt(parts[2]);
			if (month < 1 || month > 12 || day < 1 || day > 31) {
				return null;
			}
			return new int[] { year, month, day };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int[] parseBirthdayOrDefault(String birthday) {
		int[] date = parseBirthday(birthday);
		if (date == null) {
			date = parseBirthday(AppConfig.defaultBirthday);
		}
		return date;
	}
}
