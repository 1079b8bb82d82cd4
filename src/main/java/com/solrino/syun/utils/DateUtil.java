/*
 * Small date helpers: classifying a "yyyy-MM-dd HH:mm:ss" time as today, yesterday or earlier
 * against the device clock, formatting the previous day as "yyyyMMdd", and naming a weekday.
 */
package com.solrino.syun.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类，日期
 */
public class DateUtil {

	private static final String[] WEEKS = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * 判断时间("yyyy-MM-dd HH:mm:ss")是哪一天
	 * @return 1今天，2昨天，3更早，0无法解析或晚于今天
	 */
	public static int formatDateTime(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException | NullPointerException e) {
			return 0;
		}
		// Bounds are midnights in the default time zone: a time at 00:00 today gives 1, 23:59
		// yesterday gives 2, anything from midnight tonight on gives 0.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar tomorrow = (Calendar) today.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (!date.before(tomorrow.getTime())) {
			return 0;
		}
		if (!date.before(today.getTime())) {
			return 1;
		}
		if (!date.before(yesterday.getTime())) {
			return 2;
		}
		return 3;
	}

	/** 前一天，"yyyyMMdd" */
	public static String getForeDayStr(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, -1);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** 星期几，如"星期一" */
	public static String getWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEKS,
		// which starts on Sunday.
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
