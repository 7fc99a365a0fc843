/*
 * Turns timestamps into short labels. Seconds are formatted as "yyyy-MM-dd HH:mm:ss" in GMT+8, and
 * changeDateForm(String) compares that date with today. It returns "今天" plus the time, "昨天" plus
 * the time, "M月d日" within this year, or a form with the year otherwise. checkYestoday decides the
 * yesterday case across month and year boundaries.
 */
package club.elnovia.hxclub.util.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 时间格式化工具
 * 
 * 
 */
public class TimeTextUtil {
	public static String changeDateForm(long secends) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// the same zone that changeDateForm(String) compares with
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// Seconds times 1000 gives the milliseconds that SimpleDateFormat expects.
		String str = sdf.format(secends * 1000);
		return changeDateForm(str);
	}

	public static String changeDateFormDate(long secends) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Formats in the default zone at call time, which is GMT+8 once changeDateForm(String) has
		// run.
		return sdf.format(secends * 1000);
	}

	public static String changeDateForm(String datestr) {
		// Changes the process-wide default zone, so this Calendar and every later default-zone
		// Calendar or formatter uses GMT+8.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		Calendar cal = Calendar.getInstance();
		int cyear = cal.get(Calendar.YEAR);
		int cmonth = cal.get(Calendar.MONTH) + 1;
		int cday = cal.get(Calendar.DAY_OF_MONTH);
		// 格式=====> 2012-01-01 00:00:00
		if (datestr == null) {
			// A null date gives today with the current hour and minute, unpadded, for example 9:5.
			String hmStr = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
			return "今天" + hmStr;
		}
		String[] dayh = datestr.split(" ");
		int year = Integer.valueOf(dayh[0].split("-")[0]);
		int month = Integer.valueOf(dayh[0].split("-")[1]);
		int day = Integer.valueOf(dayh[0].split("-")[2]);
		// Cuts off the seconds, so "08:05:30" becomes "08:05".
		String hmStr = dayh[1].substring(0, dayh[1].lastIndexOf(":"));
		if (year == cyear) {
			if (day == cday && month == cmonth) {
				return "今天" + hmStr;
			}
			// For example, today 2012-03-01 and date 2012-02-29 gives "昨天" plus the time; date
			// 2012-01-15 gives "1月15日".
			return checkYestoday(true, cmonth, month, cday, day) ? "昨天" + hmStr
					: new StringBuffer().append(month).append("月").append(day).append("日").toString();
		} else if (year + 1 == cyear) {
			return checkYestoday(false, cmonth, month, cday, day) ? "昨天" + hmStr
					: new StringBuffer().append(year).append("年").append(month).append("月").append(day).append("日")
							.toString();
		}
		return new StringBuffer().append(year).append("年").append(month).append("月").append(day).append("日")
				.toString();

	}

	private static boolean checkYestoday(boolean sameYear, int cmonth, int month, int cday, int day) {
		if (sameYear) {
			// 跨月：上个月的最后一天
			if (month + 1 == cmonth) {
				switch (month) {
					case 1:
					case 3:
					case 5:
					case 7:
					case 8:
					case 10:
					case 12:
						// Only the 1st of the current month can follow the last day of the
						// previous month.
						return day == 31 && cday == 1;
					case 2:
						// The leap test uses the current year, which equals the date's year on
						// this branch.
						return day == (new GregorianCalendar().isLeapYear(Calendar.getInstance().get(Calendar.YEAR)) ? 29 : 28) && cday == 1;
					case 4:
					case 6:
					case 9:
					case 11:
						return day == 30 && cday == 1;
					default:
						break;
				}
			}
			return month == cmonth && day + 1 == cday;
		} else {
			// Across a year boundary, only December 31 followed by January 1 counts as yesterday.
			return cmonth == 1 && month == 12 && cday == 1 && day == 31;
		}
	}

	public static String getCurrentDateText() {
		Calendar cal = Calendar.getInstance();
		int cyear = cal.get(Calendar.YEAR);
		int cmonth = cal.get(Calendar.MONTH) + 1;
		int cday = cal.get(Calendar.DAY_OF_MONTH);
		return cyear + "-" + cmonth + "-" + cday;
	}

	/**
	 * 获取当前日期及星期，格式 yyyy-MM-dd EEEE
	 */
	public static String getCurrentDateWeekText() {
		Date date = new Date();
		SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd EEEE");
		return dateFm.format(date);
	}

}
