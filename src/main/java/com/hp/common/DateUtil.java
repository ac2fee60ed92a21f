package com.hp.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Today, written the way the date pickers write a picked date (year-month-day, not
	 * zero-padded), e.g. "2015-3-9". Used as the example hint of the date fields.
	 */
	public static String getCurrentDate() {
		return format("yyyy-M-d");
	}

	/**
	 * Current date and time, safe as a file name (no '/' or ':'), e.g. "2015-03-09_14-05-30".
	 */
	public static String getCurrentDateTime() {
		return format("yyyy-MM-dd_HH-mm-ss");
	}

	/**
	 * Current time as digits only, e.g. "20150309140530"; used as a picture file name.
	 */
	public static String getStringCurrentTime() {
		return format("yyyyMMddHHmmss");
	}

	/**
	 * Current time in milliseconds (timestamp used in file names and upload keys).
	 */
	public static long getLongCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Today, in the form DatePickerDialog takes: month 0-based, day = day of month.
	 */
	public static DateInfo getDate() {
		Calendar calendar = Calendar.getInstance();
		return new DateInfo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	private static String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	public static class DateInfo {
		private int year;
		private int month;		//0-11, as Calendar and DatePicker
		private int day;		//day of month

		public DateInfo(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}
		public int getYear() {
			return year;
		}
		public int getMonth() {
			return month;
		}
		public int getDay() {
			return day;
		}
	}
}
