package jes.utils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * 日期时间工具(joda-time). 平台的文本格式: yyyy-MM-dd, yyyy-MM-dd HH:mm:ss, yyyyMMdd, yyyyMMddHHmm
 */
public class DateUtil {
	public static final String DATE = "yyyy-MM-dd";
	public static final String DATE8 = "yyyyMMdd";
	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_TIME12 = "yyyyMMddHHmm";

	private DateUtil() {
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowTime() {
		return getNow(DATE_TIME);
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss.SSS
	 */
	public static String getNowTimeMillisecond() {
		return getNow("yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * 按 pattern 格式化当前时间
	 */
	public static String getNow(String pattern) {
		return formatDateTime(new DateTime(), pattern);
	}

	/**
	 * 紧凑的完整时间戳 yyyyMMddHHmmssSSS (用作版本号/文件名后缀)
	 */
	public static String getFullTimeStamp() {
		return getNow("yyyyMMddHHmmssSSS");
	}

	/**
	 * 今天 yyyy-MM-dd
	 */
	public static String getToday() {
		return getNow(DATE);
	}

	/**
	 * 今天 yyyyMMdd
	 */
	public static String getToday2() {
		return getNow(DATE8);
	}

	/**
	 * 明天 yyyy-MM-dd
	 */
	public static String getTomorrow() {
		return formatDateTime(new DateTime().plusDays(1), DATE);
	}

	/**
	 * 今天是本月第几天(1..31)
	 */
	public static int getTodayDay() {
		return new DateTime().getDayOfMonth();
	}

	/**
	 * 今天是星期几: 1(星期一)..7(星期日)
	 */
	public static int whatDayIsToday() {
		// Uses ISO numbering from joda-time: Monday is 1 and Sunday is 7.
		return new DateTime().getDayOfWeek();
	}

	/**
	 * 当前时分 HHmm
	 */
	public static String getNowHHmm() {
		return getNow("HHmm");
	}

	/**
	 * 当前时分 HHmm (与任务的开始时间如 "0930" 按文本比较)
	 */
	public static String getNowHHMM() {
		// Text comparison works because HHmm is zero-padded 24-hour time. Example: "0905" sorts
		// before "0930".
		return getNowHHmm();
	}

	/**
	 * 今天往前 days 天, yyyy-MM-dd (1 为昨天)
	 */
	public static String getOffsetDay(int days) {
		// A negative days moves forward instead. Example: -1 gives tomorrow.
		return formatDateTime(new DateTime().minusDays(days), DATE);
	}

	/**
	 * date(yyyy-MM-dd) 往前 days 天, yyyy-MM-dd
	 */
	public static String getOffsetDay(int days, String date) {
		// parseDate keeps only the first 10 characters, so "2014-05-17 10:00:00" is accepted and
		// its time part is dropped.
		return parseDate(date).minusDays(days).toString(DATE);
	}

	/**
	 * date(yyyy-MM-dd) 往后 days 天, yyyy-MM-dd
	 */
	public static String getNextOffsetDay(int days, String date) {
		return parseDate(date).plusDays(days).toString(DATE);
	}

	/**
	 * 今天往前 days 天, yyyyMMdd
	 */
	public static String getOffsetDay8(int days) {
		return formatDateTime(new DateTime().minusDays(days), DATE8);
	}

	/**
	 * 12 位时间 yyyyMMddHHmm 加 minutes 分钟, 格式不变
	 */
	public static String getOffsetMins12(String yyyyMMddHHmm, int minutes) {
		// Example: "201405171050" plus 15 minutes gives "201405171105".
		return formatDateTime(formatDateTime(yyyyMMddHHmm, DATE_TIME12).plusMinutes(minutes), DATE_TIME12);
	}

	/**
	 * date(yyyy-MM-dd) 往前 years 年, 10 位 yyyy-MM-dd (2月29日落到2月28日)
	 */
	public static String getOffsetYear10(String date, int years) {
		// Example: 2016-02-29 minus 1 year gives 2015-02-28.
		return parseDate(date).minusYears(years).toString(DATE);
	}

	/**
	 * 两个 yyyy-MM-dd HH:mm:ss 时间相差的秒数(end - start); 任一为空时返回 0
	 */
	public static long getDiffSeconds(String start, String end) {
		DateTime s = formatDateTime(start, DATE_TIME);
		DateTime e = formatDateTime(end, DATE_TIME);
		if (s == null || e == null) {
			return 0;
		}
		// Integer division truncates toward zero. Example: 1999 ms becomes 1 second and -1500 ms
		// becomes -1.
		return (e.getMillis() - s.getMillis()) / 1000;
	}

	/**
	 * 按 pattern 格式化 java.util.Date
	 */
	public static String formatDateTime(Date date, String pattern) {
		return date == null ? null : formatDateTime(new DateTime(date), pattern);
	}

	/**
	 * 按 pattern 格式化 joda DateTime
	 */
	public static String formatDateTime(DateTime dateTime, String pattern) {
		return dateTime == null ? null : dateTime.toString(pattern);
	}

	/**
	 * 按 pattern 解析文本; null 或空串(包括只有空格)返回 null, 格式不符抛出 IllegalArgumentException
	 */
	public static DateTime formatDateTime(String text, String pattern) {
		// The text is trimmed before parsing, so surrounding spaces are accepted.
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return DateTimeFormat.forPattern(pattern).parseDateTime(text.trim());
	}

	/**
	 * 日期文本从 inPattern 格式转为 outPattern 格式
	 */
	public static String convertDate(String date, String inPattern, String outPattern) {
		// A null or blank input returns null.
		return formatDateTime(formatDateTime(date, inPattern), outPattern);
	}

	/**
	 * 自动任务 SQL 中可用的日期变量(${名字}):
	 * <ul>
	 * <li>TODAY, YESTERDAY, TOMORROW: yyyy-MM-dd</li>
	 * <li>TODAY8, YESTERDAY8: yyyyMMdd</li>
	 * <li>NOW: yyyy-MM-dd HH:mm:ss</li>
	 * <li>MONTH_START, MONTH_END: 本月第一天/最后一天</li>
	 * <li>LAST_MONTH_START, LAST_MONTH_END: 上月第一天/最后一天</li>
	 * <li>YEAR_START: 本年第一天; LAST_YEAR_END: 上年最后一天</li>
	 * </ul>
	 */
	public static Map<String, String> getDataDateVars() {
		// All the date variables come from this one LocalDate, so they agree with each other. NOW
		// is read separately and can fall on the next day around midnight.
		LocalDate today = new LocalDate();
		LocalDate monthStart = today.withDayOfMonth(1);
		Map<String, String> vars = new LinkedHashMap<String, String>();
		vars.put("TODAY", today.toString(DATE));
		vars.put("YESTERDAY", today.minusDays(1).toString(DATE));
		vars.put("TOMORROW", today.plusDays(1).toString(DATE));
		vars.put("TODAY8", today.toString(DATE8));
		vars.put("YESTERDAY8", today.minusDays(1).toString(DATE8));
		vars.put("NOW", getNowTime());
		vars.put("MONTH_START", monthStart.toString(DATE));
		// Example: in February 2016, 2016-02-01 plus one month minus one day gives 2016-02-29.
		vars.put("MONTH_END", monthStart.plusMonths(1).minusDays(1).toString(DATE));
		vars.put("LAST_MONTH_START", monthStart.minusMonths(1).toString(DATE));
		vars.put("LAST_MONTH_END", monthStart.minusDays(1).toString(DATE));
		vars.put("YEAR_START", today.withDayOfYear(1).toString(DATE));
		// Example: in 2014, 2014-01-01 minus one day gives 2013-12-31.
		vars.put("LAST_YEAR_END", today.withDayOfYear(1).minusDays(1).toString(DATE));
		return vars;
	}

	/**
	 * 解析日期的前 10 位 yyyy-MM-dd
	 */
	private static LocalDate parseDate(String date) {
		String d = date.trim();
		return DateTimeFormat.forPattern(DATE).parseLocalDate(d.length() > 10 ? d.substring(0, 10) : d);
	}
}
