package ch.brivato.cplib.util;

import java.util.Date;

/**
 * <p>
 * Extended version of java.util.Date class in order to gain compatibility with
 * the VB (Visual Basic) Date class.
 * </p>
 */
public class OleDate extends Date {

	/**
	 * Entry m is the number of days through the end of month m in a non-leap year; entry 0 is 0.
	 */
	static int[] rgMonthDays;
	
	/**
	 * Half a second as a fraction of one day.
	 */
	static double HALF_SECOND;
	
	static {
		rgMonthDays = new int[]{0,31,59,90,120,151,181,212,243,273,304,334,365,};
		HALF_SECOND = 1.0/(2.0*60.0*60.0*24.0);
	}
	
	public OleDate() {
		super();
	}
	
	public OleDate(int year, int month, int date) {
		super(year, month, date);
	}

	public OleDate(int year, int month, int date, int hrs, int min, int sec) {
		super(year, month, date, hrs, min, sec);
	}

	/**
	 * <p>
	 * Allocate a <code>Date</code> object for the given number of
	 * milliseconds since the epoch.
	 * </p>
	 */
	public OleDate(long date) {
		super(date);
	}

	public OleDate(String s) {
		super(s);
	}

	public OleDate(double date) {
		setDate(date);
	}

	/**
	 * <p>
	 * Sets this date from an OLE DateTime value given in days, the fractional
	 * part being the time of day.
	 * </p>
	 * 
	 * @param dDaySpanInclHrsAndFractions
	 */
	public void setDate(double dDaySpanInclHrsAndFractions) {
		// Moving half a second away from zero makes the later truncation to whole seconds round to
		// the nearest second.
		dDaySpanInclHrsAndFractions += ((dDaySpanInclHrsAndFractions > 0.0) ? +HALF_SECOND
				: -HALF_SECOND);
		int year;
		boolean leap;
		long lDate;
		long lTime;
		long i, j, k, temp;
		long n;
		int month;
		long day;
		long hours = 0;
		long minutes, seconds;

		lDate = (long) dDaySpanInclHrsAndFractions;
		// The offset moves OLE day 0 onto the origin of the cycle arithmetic below; for 0.0, lDate
		// is 693959, which splits into n = 4, i = 2, j = 24 and k = 3 for year 1899, and day index
		// 363 becomes month 12, day 30.
		lDate += 693959;
		double absDays = Math.abs(dDaySpanInclHrsAndFractions);
		// The time is taken from the fraction of the absolute value, so a negative count still
		// yields a non-negative time of day.
		lTime = (long) ((absDays - Math.floor(absDays)) * (60.0 * 60.0 * 24.0));

		// 146097 days per 400 years, 36524 per century after the first, 1461 per four-year block
		// and 365 per year.
		n = lDate / 146097;
		temp = lDate % 146097;

		i = (temp - 1) / 36524;
		if (i != 0) {
			temp = (temp - 1) % 36524;
			j = (temp + 1) / 1461;
			if (j != 0) {
				temp = (temp + 1) % 1461;
				leap = true;
			} else {
				leap = false;
			}
		} else {
			j = temp / 1461;
			temp %= 1461;
			leap = true;
		}

		if (leap) {
			k = (temp - 1) / 365;
			if (k != 0) {
				temp = (temp - 1) % 365;
			}
		} else {
			k = temp / 365;
			temp %= 365;
		}
		year = (int) (n * 400 + i * 100 + j * 4 + k);

		// In a leap year, day index 59 is the extra day; later days are decremented below so the
		// non-leap month table applies.
		if (k == 0 && leap && temp == 59) {
			// 29th of February
			month = 2;
			day = 29;
		} else {
			if (k == 0 && leap && temp >= 59) {
				temp--;
			}
			temp++;
			// temp / 32 + 1 is never past the true month, and the loop advances until temp fits
			// within the table entry.
			month = (int) (temp / 32 + 1);
			while (temp > rgMonthDays[month]) {
				month++;
			}
			day = temp - rgMonthDays[month - 1];
		}

		if (lTime == 0) {
			seconds = 0;
			minutes = 0;
		} else {
			seconds = lTime % 60;
			lTime /= 60;
			minutes = lTime % 60;
			hours = lTime / 60;
		}

		super.setYear(year-1900);
		super.setMonth(month-1);
		super.setDate((int) day);
		super.setHours((int) hours);
		super.setMinutes((int) minutes);
		super.setSeconds((int) seconds);
	}
	
	public double toDouble() {
		int year = getYear()+1900;
		int month=getMonth()+1;
		int date = getDate();
		int hour=getHours();
		int minute=getMinutes();
		int seconds=getSeconds();
				
		boolean isLeapYear = ((year & 3) != 0) ? false : ((year % 100) != 0) ? true
				: ((year % 400) != 0) ? false : true; 
		
		// Counts days from the same origin as setDate; the leap terms already include this year's
		// extra day, so January and February of a leap year take it off again, and year 1899,
		// month 12, day 30 gives 0.
		long dateTime = (365L * year) + (year/4) - (year/100) + (year/400) + rgMonthDays[month-1] + date;
		if(month<=2 && isLeapYear)
			dateTime--;
		dateTime-=693959;
		double fracOfDay = (1.0*((hour*60*60)+(minute*60)+seconds))/(24.0*60.0*60.0);
		// A negative day count gets a negated fraction, matching setDate, which reads the time
		// from the absolute value.
		fracOfDay*=(dateTime<0) ? -1 : +1;
		return dateTime+fracOfDay;
		
	}
}
