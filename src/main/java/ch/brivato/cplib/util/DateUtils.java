/*
 * Converts between epoch milliseconds and a count of half seconds since the start of the year 2000
 * in GMT, and builds date, time and duration strings. TIME_REF is computed once when the class
 * loads and is used by every half-second conversion. The formatter getters each return a new
 * SimpleDateFormat at zero offset, while dateToFormatedString, getPCsUTC and formatCalendar work
 * in the default time zone.
 */
package ch.brivato.cplib.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * Epoch milliseconds of midnight GMT at the start of 2000; one half-second unit is 500 ms
	 * counted from here.
	 */
	private static long TIME_REF;

	static {
		TIME_REF = initTimeRef();
	}

    public static String DATE_FORMAT = "dd-MMM-yyyy";

    public static String TIME_FORMAT = "HH:mm:ss";

    public static String DATE_TIME_FORMAT = "dd-MMM-yyyy HH:mm:ss";

    public static String DATE_TIME_FORMAT_SIMPLE = "dd-MMM-yyyy HH:mm";

	private static long initTimeRef() {
		Calendar tmp = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		tmp.set(Calendar.YEAR, 2000);
		tmp.set(Calendar.MONTH, 0);
		tmp.set(Calendar.DAY_OF_MONTH, 1);
		tmp.set(Calendar.HOUR_OF_DAY, 0); // 12AM
		tmp.set(Calendar.MINUTE, 0);
		tmp.set(Calendar.SECOND, 0);
		tmp.set(Calendar.MILLISECOND, 0);

		return tmp.getTimeInMillis();
	}

    public static long getHalfSecondsSinceToTime(long date) {
		// Example: a count of 2 maps to TIME_REF + 1000 ms.
		return TIME_REF + (date * 500);
	}

    public static long getSystemTimeToHalfSecondsSince(
            long systemTime) {
		// Integer division truncates toward zero, so 700 ms after the reference gives 1 and 700 ms
		// before it gives -1.
		return (systemTime - TIME_REF) / 500;
	}

    public static long getImmersionToTime(long immersion) {
		// Same formula as getHalfSecondsSinceToTime.
		return TIME_REF + (immersion * 500);
	}

    public static DateFormat getDateTimeFormatOffsetZero() {

        // A new formatter per call means no SimpleDateFormat instance is shared between callers;
        // month names come from the default locale.
        TimeZone zone = new SimpleTimeZone(0, "Out Timezone");

        DateFormat fmt = new SimpleDateFormat(
                DATE_TIME_FORMAT, Locale.getDefault());
		fmt.setTimeZone(zone);
		return fmt;

    }

    public static DateFormat getTimeFormatOffsetZero() {

        TimeZone zone = new SimpleTimeZone(0, "Out Timezone");

        DateFormat fmt = new SimpleDateFormat(
                TIME_FORMAT, Locale.getDefault());
		fmt.setTimeZone(zone);
		return fmt;

    }

    public static DateFormat getDateFormatOffsetZero() {

        TimeZone zone = new SimpleTimeZone(0, "Out Timezone");

        DateFormat fmt = new SimpleDateFormat(
                DATE_FORMAT, Locale.getDefault());
		fmt.setTimeZone(zone);
		return fmt;

	}

	/**
	 * @return half seconds since 01.01.2000 00:00 GMT of the string date
	 *         parsed using format.
	 * @throws Exception
	 */
    public static long dateTimeToLong(String date,
            DateFormat format) throws Exception {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// The calendar's GMT zone does not change the parsed instant; the zone set on format
		// decides how the text is read, and a parse failure is thrown as ParseException.
		cal.setTime(format.parse(date));
		return getSystemTimeToHalfSecondsSince(cal.getTimeInMillis());
	}

    public static String dateToFormatedString(Date date) {

		// Works in the default time zone and returns yyyyMMdd digits, with month 3 and day 5
		// padded to "03" and "05" after the year.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;

		String monthSt, daySt;

		if (month > 9) {
			monthSt = "" + month;
		} else {
			monthSt = "0" + month;
		}

		int day = c.get(Calendar.DAY_OF_MONTH);

		if (day > 9) {
			daySt = "" + c.get(Calendar.DAY_OF_MONTH);
		} else {
			daySt = "0" + c.get(Calendar.DAY_OF_MONTH);
		}

		return "" + c.get(Calendar.YEAR) + (monthSt) + (daySt);

    }

    public static ArrayList<Date> getNextNumberOfDays(Date date, int days) {

		ArrayList<Date> dates = new ArrayList<Date>();

		// The bound is inclusive, so days = 2 yields three dates including the start, and a
		// negative count yields an empty list.
		for (int i = 0; i <= days; i++) {
            // The 24L keeps the product in long arithmetic; each step adds exactly 24 hours, so
            // across a daylight-saving change the local clock time shifts.
            long timeInMillis = date.getTime() + i * 24L * 60 * 60 * 1000;
			dates.add(new Date(timeInMillis));
		}
		return dates;

	}

	/**
	 * TODO: NEVER USE THIS
	 * 
	 * @return the date in 1/2s from 01.01.2000 00:00
	 */
	@Deprecated
	public static long getDate() {
		return (java.lang.System.currentTimeMillis() - TIME_REF) / 500;
	}


	
	public static int getPCsUTC() {

		TimeZone tz = Calendar.getInstance().getTimeZone();
		int utc = tz.getRawOffset();

		if (tz.inDaylightTime(new Date())) {
			utc = utc + tz.getDSTSavings();
		}

		// Converts the millisecond offset to half seconds, so UTC+1 without daylight saving gives
		// 3600000 / 500 = 7200.
		utc = utc / 500;

		return utc;
	}

    public static Timestamp getCurrentTimeStamp() {
        Date today = new Date();
        return new Timestamp(today.getTime());
    }

    public static String formatHoursMinutes(int minutes) {
		// Example: 125 minutes gives h = 2 and m = 5, formatted as "02:05"; hours of 10 or more
		// are printed unpadded, as in "10:00".
		int h = minutes / 60;
		int m = minutes % 60;

		String min = "" + m;
		if (m < 10) {
			min = "0" + m;
		}

		if (h < 10 && h >= 0) {
			return "0" + h + ":" + min;
		} else {
			return h + "" + ":" + min;
		}

	}

	/**
	 * Parses a time in the format HH:mm.
	 * 
	 * @throws ParseException
	 */
    public static Calendar formatCalendar(String time) throws ParseException {
		// The formatter is lenient and uses the default zone, and fields missing from the pattern
		// come from the epoch day, so the calendar holds that day with the parsed hour and minute,
		// not today.
		DateFormat format = new SimpleDateFormat("HH:mm");

        Date date = format.parse(time);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		return calendar;
	}

}
