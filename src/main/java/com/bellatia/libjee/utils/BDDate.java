/*
 * Wraps a java.util.Calendar and mirrors its year, month, day, time and weekday in cached int
 * fields. It offers parsing, arithmetic, differences, comparisons and locale-aware formatting.
 * Every mutator changes mCal and then calls setDateComponent, which keeps the cached fields read
 * by the getters and isSame* checks in step. Months are 1-based in the constructors and getMonth,
 * but 0-based in setDate and setMonth. Static helpers format with system or given-locale styles
 * and read the device's date order and clock setting.
 */
package com.bellatia.libjee.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BDDate {

	@SuppressWarnings("unused")
	private final static String TAG = "BDDate";

	private Calendar mCal;
	/**
	 * Set only by the long constructor when its input is 0, and copied by clone. When true, the
	 * formatting methods and getLong return "" or 0 instead of reading mCal.
	 */
	private boolean bNull = false;

	/**
	 * These cached copies of mCal's fields are refreshed only by setDateComponent. mMonth is
	 * 1-based, and mWeekDay holds Calendar.DAY_OF_WEEK, where 1 is Sunday.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mDayOfYear;
	private int mWeekDay;
	private int mHourOfDay;
	private int mMinute;
	private int mSecond;

	public BDDate() {
		mCal = Calendar.getInstance();
		setDateComponent();
	}

	public BDDate(int year, int month, int date) {
		mCal = Calendar.getInstance();
		// month is 1-based here and is converted to Calendar's 0-based month; hour, minute and
		// second keep the current time's values.
		mCal.set(year, month - 1, date);
		setDateComponent();
	}

	public BDDate(int year, int month, int date, int hour, int minute, int second) {
		mCal = Calendar.getInstance();
		// Milliseconds keep the current time's value.
		mCal.set(year, month - 1, date, hour, minute, second);
		setDateComponent();
	}

	public BDDate(long date) {
		bNull		= false;
		mCal		= Calendar.getInstance();

		// A value of 0 marks an empty date: the calendar stays at the current time and
		// setDateComponent is skipped, so the cached fields stay 0.
		if (date == 0) {
			bNull	= true;
			return;
		}

		String strDate;
		// Values below 100000000 have at most eight digits and are read as yyyyMMdd at midnight:
		// 20000304 becomes "20000304000000". Longer values are zero-padded to 14 digits and cut
		// into fixed-width fields.
		if (date / 100000000 == 0) {
			strDate	= String.format("%08d000000", date);
		} else {
			strDate = String.format("%014d", date);
		}
		String year		= BDString.mid(strDate, 0, 4);
		String month	= BDString.mid(strDate, 4, 2);
		String day		= BDString.mid(strDate, 6, 2);
		String hour		= BDString.mid(strDate, 8, 2);
		String minute	= BDString.mid(strDate, 10, 2);
		String second	= BDString.mid(strDate, 12, 2);

		mCal.set(Calendar.YEAR, BDString.toInt(year));
		mCal.set(Calendar.MONTH, BDString.toInt(month) - 1);
		mCal.set(Calendar.DATE, BDString.toInt(day));
		mCal.set(Calendar.HOUR_OF_DAY, BDString.toInt(hour));
		mCal.set(Calendar.MINUTE, BDString.toInt(minute));
		mCal.set(Calendar.SECOND, BDString.toInt(second));
		setDateComponent();
	}

	public BDDate(String date) {
		mCal = Calendar.getInstance();

		// Expects "yyyy-MM-dd HH:mm:ss": a space splits the date from the time, then "-" and ":"
		// split each part.
		String datePart = BDString.token(date, " ", 0);
		String timePart = BDString.token(date, " ", 1);

		String year			= BDString.token(datePart, "-", 0);
		String month		= BDString.token(datePart, "-", 1);
		String day			= BDString.token(datePart, "-", 2);
		String hourOfDay	= BDString.token(timePart, ":", 0);
		String minute		= BDString.token(timePart, ":", 1);
		String second		= BDString.token(timePart, ":", 2);

		mCal.set(Calendar.YEAR, BDString.toInt(year));
		mCal.set(Calendar.MONTH, BDString.toInt(month) - 1);
		mCal.set(Calendar.DATE, BDString.toInt(day));
		mCal.set(Calendar.HOUR_OF_DAY, BDString.toInt(hourOfDay));
		mCal.set(Calendar.MINUTE, BDString.toInt(minute));
		mCal.set(Calendar.SECOND, BDString.toInt(second));
		setDateComponent();
	}

	public BDDate(Calendar cal) {
		// Keeps the caller's Calendar itself rather than a copy, so changes made through either
		// reference reach both objects.
		mCal = cal;
		setDateComponent();
	}

	public BDDate(Date date) {
		mCal = Calendar.getInstance();
		mCal.setTime(date);
		setDateComponent();
	}

	public static int getGmtTimeInMils() {
		// The result is in seconds: Unix seconds minus the default zone's current offset, so in a
		// GMT+09:00 zone it is 32400 below getUnixTime.
		return getUnixTime() - getTimeZoneInSec();
	}

	public static String getSystemDate(BDDate bdDate) {
		// With no arguments, getDateInstance uses the default style and the default locale.
		return DateFormat.getDateInstance().format(bdDate.getTime());
	}

	public static String getSystemDate(BDDate bdDate, int format) {
		return DateFormat.getDateInstance(format).format(bdDate.getTime());
	}

	public static String getSystemDate(BDDate bdDate, int format, Locale loc) {
		return DateFormat.getDateInstance(format, loc).format(bdDate.getTime());
	}

	public static String getSystemDate(BDDate bdDate, Locale loc) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM, loc).format(bdDate.getTime());
	}

	// Returns the positions of year, month and day in the system date format
	public static int[] getSystemDateFormatOrder(Context context) {
		Calendar cal = Calendar.getInstance();
		// March 4th, 2000: year, month and day are all distinguishable
		cal.set(2000, 2, 4);
		java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
		// The sample date is printed with the device's short date format.
		String sample = df.format(cal.getTime()).trim();

		// The defaults give the order year, month, day, which stands when the first number is none
		// of 2000, 3 or 4.
		int year = 0;
		int month = 1;
		int day = 2;

		// Dates printed with "/", "." or "-" split into three numeric parts.
		String[] split = sample.split("/");
		// A sample without slashes is split on dots or hyphens instead.
		if (split.length <= 1) {
			split = sample.split("[.-]");
		}

		try {
			int order1 = Integer.parseInt(split[0]);
			int order2 = Integer.parseInt(split[1]);
			// Parsed only so that a non-numeric third part also leads into the fallback below.
			Integer.parseInt(split[2]);

			// The first two numbers fix the order, and the third position is whatever remains. For
			// example, "3/4/2000" gives month 0, day 1 and year 2, so the result is {2, 0, 1}.
			if (order1 == 2000) {
				year	= 0;
				if (order2 == 3) {
					month	= 1;
					day		= 2;
				} else {
					month	= 2;
					day		= 1;
				}
			} else if (order1 == 3) {
				month	= 0;
				if (order2 == 2000) {
					year	= 1;
					day		= 2;
				} else {
					year	= 2;
					day		= 1;
				}
			} else if (order1 == 4) {
				day		= 0;
				if (order2 == 2000) {
					year	= 1;
					month	= 2;
				} else {
					year	= 2;
					month	= 1;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();

			// Text that is not all numbers falls back by language: a language string containing
			// "ko", "ja" or "zh" gives year-month-day, and any other gives month-day-year.
			String currLang = BDSystem.getCurrentLang();
			if (currLang.contains("ko") == true
					|| currLang.contains("ja") == true
					|| currLang.contains("zh") == true) {
				year	= 0;
				month	= 1;
				day		= 2;
			} else {
				year	= 2;
				month	= 0;
				day		= 1;
			}
		}
		// Each entry is a position from 0 to 2, in the order year, month, day.
		return new int[] { year, month, day };
	}

	public static String getSystemTime(BDDate bdDate) {
		return java.text.SimpleDateFormat.getTimeInstance().format(bdDate.getTime());
	}

	public static String getSystemTime(BDDate bdDate, int format) {
		return java.text.SimpleDateFormat.getTimeInstance(format).format(bdDate.getTime());
	}

	public static String getSystemTime(BDDate bdDate, int format, Locale loc) {
		return java.text.SimpleDateFormat.getTimeInstance(format, loc).format(bdDate.getTime());
	}

	public static String getSystemTime(BDDate bdDate, Locale loc) {
		return java.text.SimpleDateFormat.getTimeInstance(java.text.DateFormat.MEDIUM, loc).format(bdDate.getTime());
	}

	public static String getSystemWeek(BDDate bdDate, boolean abbreviated) {
		// "EEEE" gives the full weekday name and "E" the short one.
		String patternStr = "EEEE";
		if (abbreviated == true) {
			patternStr = "E";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(patternStr);
		return sdf.format(bdDate.getTime());
	}

	public static String getSystemWeek(BDDate bdDate, boolean abbreviated, Locale loc) {
		String patternStr = "EEEE";
		if (abbreviated == true) {
			patternStr = "E";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(patternStr, loc);
		return sdf.format(bdDate.getTime());
	}

	public static int getTimeZoneInSec() {
		TimeZone localtz	= TimeZone.getDefault();
		// The offset is taken at the current instant, so it includes daylight saving; GMT+09:00
		// gives 32400.
		return localtz.getOffset((new Date()).getTime()) / 1000;
	}

	public static int getUnixTime() {
		return (int) (Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis() / 1000);
	}

	public static boolean is24HourFormat(Context context) {
		return android.text.format.DateFormat.is24HourFormat(context);
	}

	/**
	 * Must run after every change to mCal, because the getters and isSame* methods read these
	 * copies rather than the calendar.
	 */
	private void setDateComponent() {
		mYear		= mCal.get(Calendar.YEAR);
		mMonth		= mCal.get(Calendar.MONTH) + 1;
		mDay		= mCal.get(Calendar.DAY_OF_MONTH);
		mDayOfYear	= mCal.get(Calendar.DAY_OF_YEAR);
		mWeekDay	= mCal.get(Calendar.DAY_OF_WEEK);
		mHourOfDay	= mCal.get(Calendar.HOUR_OF_DAY);
		mMinute		= mCal.get(Calendar.MINUTE);
		mSecond		= mCal.get(Calendar.SECOND);
	}

	public void add(int field, int amount) {
		mCal.add(field, amount);
		setDateComponent();
	}

	public void addDays(int amount) {
		mCal.add(Calendar.DAY_OF_YEAR, amount);
		setDateComponent();
	}

	public void addHours(int amount) {
		mCal.add(Calendar.HOUR_OF_DAY, amount);
		setDateComponent();
	}

	public void addMinutes(int amount) {
		mCal.add(Calendar.MINUTE, amount);
		setDateComponent();
	}

	public void addMonths(int amount) {
		mCal.add(Calendar.MONTH, amount);
		setDateComponent();
	}

	public void addSeconds(int amount) {
		mCal.add(Calendar.SECOND, amount);
		setDateComponent();
	}

	public void addYears(int amount) {
		mCal.add(Calendar.YEAR, amount);
		setDateComponent();
	}

	@Override
	public BDDate clone() {
		// The Calendar constructor recomputes the fields from a copied calendar, so the clone can
		// change independently. bNull is copied by hand because that constructor never sets it.
		BDDate ret = new BDDate((Calendar) mCal.clone());
		ret.bNull = bNull;
		return ret;
	}

	public int compare(Calendar to) {
		// Compares exact instants in milliseconds and returns -1, 0 or 1.
		long thisL = mCal.getTime().getTime();
		long toL = to.getTime().getTime();

		if (thisL == toL) {
			return 0;
		} else if (thisL < toL) {
			return -1;
		} else {	// thisL > toL
			return 1;
		}
	}

	public int compareToNow() {
		// differenceSeconds truncates, so anything less than a second from now counts as 0.
		int diff = differenceSeconds(new BDDate());
		if (diff > 0) {
			return 1;
		} else if (diff == 0) {
			return 0;
		} else {
			return -1;
		}
	}

	public int differenceDays(BDDate to) {
		long thisDate	= mCal.getTimeInMillis();
		long toDate		= to.getCalendar().getTimeInMillis();
		// Integer division truncates toward zero. 36 hours ahead gives 1, 36 hours behind gives
		// -1, and 23 hours gives 0 even when the date changes.
		long diff		= (thisDate - toDate) / (1000 * 60 * 60 * 24);
		return (int) diff;
	}

	public int differenceDays(Calendar cal) {
		long thisDate	= mCal.getTimeInMillis();
		long toDate		= cal.getTimeInMillis();
		long diff		= (thisDate - toDate) / (1000 * 60 * 60 * 24);
		return (int) diff;
	}

	public int differenceDaysOnly(BDDate to) {
		Calendar toCal		= null;
		Calendar thisCal	= null;

		try {
			// Both sides are copied and moved to midnight, so only calendar dates count and the
			// originals stay untouched.
			toCal	= (Calendar) to.getCalendar().clone();
			toCal.set(toCal.get(Calendar.YEAR), toCal.get(Calendar.MONTH), toCal.get(Calendar.DAY_OF_MONTH));
			toCal.set(Calendar.HOUR_OF_DAY, 0);
			toCal.set(Calendar.MINUTE, 0);
			toCal.set(Calendar.SECOND, 0);
			toCal.set(Calendar.MILLISECOND, 0);

			thisCal	= (Calendar) mCal.clone();
			thisCal.set(thisCal.get(Calendar.YEAR), thisCal.get(Calendar.MONTH), thisCal.get(Calendar.DAY_OF_MONTH));
			thisCal.set(Calendar.HOUR_OF_DAY, 0);
			thisCal.set(Calendar.MINUTE, 0);
			thisCal.set(Calendar.SECOND, 0);
			thisCal.set(Calendar.MILLISECOND, 0);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// 500 is returned when to or its calendar is null, which shows up above as a caught
		// NullPointerException.
		if (toCal == null || thisCal == null) {
			return 500;
		}

		// Seconds between the two midnights. For example, a 23-hour span is 82800 seconds, or
		// 0.958 days, which rounds to 1.
		long thisDate	= thisCal.getTimeInMillis() / 1000;
		long toDate		= toCal.getTimeInMillis() / 1000;
		// Rounded, because a daylight saving change makes the span between midnights an hour off.
		long diff		= Math.round((thisDate - toDate) / (60 * 60 * 24.0));
		return (int) diff;
	}

	public int differenceDaysOnlyAbs(BDDate to) {
		return Math.abs(differenceDaysOnly(to));
	}

	public int differenceDaysOnlyToday() {
		return differenceDaysOnly(new BDDate());
	}

	public int differenceDaysToday() {
		Calendar cal = Calendar.getInstance();
		return differenceDays(cal);
	}

	public int differenceHours(BDDate to) {
		return differenceHours(to.getCalendar());
	}

	public int differenceHours(Calendar cal) {
		long thisDate	= mCal.getTimeInMillis();
		long toDate		= cal.getTimeInMillis();
		// Truncates toward zero, so 90 minutes gives 1.
		long diff		= (thisDate - toDate) / (1000 * 60 * 60);
		return (int) diff;
	}

	public int differenceHoursToday() {
		Calendar cal = Calendar.getInstance();
		return differenceHours(cal);
	}

	public int differenceMinutes(BDDate to) {
		return differenceMinutes(to.getCalendar());
	}

	public int differenceMinutes(Calendar cal) {
		long thisDate	= mCal.getTimeInMillis();
		long toDate		= cal.getTimeInMillis();
		long diff		= (thisDate - toDate) / (1000 * 60);
		return (int) diff;
	}

	public int differenceMinutesToday() {
		Calendar cal = Calendar.getInstance();
		return differenceMinutes(cal);
	}

	public int differenceSeconds(BDDate to) {
		return differenceSeconds(to.getCalendar());
	}

	public int differenceSeconds(Calendar to) {
		long thisTime	= mCal.getTimeInMillis();
		long toTime		= to.getTimeInMillis();
		long diff		= (thisTime - toTime) / 1000;
		return (int) diff;
	}

	public int differenceSecondsTimeOnly(BDDate to) {
		Calendar thisCal	= (Calendar) mCal.clone();
		Calendar toCal		= (Calendar) to.getCalendar().clone();
		// Both copies move to the same date, Calendar month 1 and day 1 of 1900, so only the time
		// of day differs. For example, 23:00 against 01:00 gives 79200.
		thisCal.set(1900, 1, 1);
		toCal.set(1900, 1, 1);

		long thisTime	= thisCal.getTimeInMillis();
		long toTime		= toCal.getTimeInMillis();
		long ret		= (thisTime - toTime) / 1000;
		return (int) ret;
	}

	public int differenceSecondsToday() {
		Calendar cal = Calendar.getInstance();
		return differenceSeconds(cal);
	}

	public String format(String patternStr) {
		return format(patternStr, null);
	}

	public String format(String patternStr, Locale loc) {
		if (bNull == true) {
			return "";
		}
		// Refreshes the cached fields in case mCal was changed through getCalendar or a shared
		// Calendar.
		setDateComponent();
		SimpleDateFormat sdf	= null;
		// A null locale means the default locale.
		if (loc == null) {
			sdf = new SimpleDateFormat(patternStr);
		} else {
			sdf = new SimpleDateFormat(patternStr, loc);
		}
		return sdf.format(mCal.getTime());
	}

	/**
	 * Shifts by the hours and minutes of the default zone's standard offset. For example,
	 * GMT+09:00 gives 9 hours and 0 minutes, and GMT-03:30 gives -3 hours and -30 minutes.
	 */
	public String formatCurrTz(String patternStr, Locale loc) {
		if (bNull == true) {
			return "";
		}
		setDateComponent();

		SimpleDateFormat sdf	= new SimpleDateFormat(patternStr, loc);
		int offset_minutes	= TimeZone.getDefault().getRawOffset() / (1000 * 60);
		int hour			= offset_minutes / 60;
		int minute			= offset_minutes % 60;

		// Works on a copy, so this date does not move.
		Calendar cal		= (Calendar) mCal.clone();
		cal.add(Calendar.HOUR_OF_DAY, hour);
		cal.add(Calendar.MINUTE, minute);

		return sdf.format(cal.getTime());
	}

	public String formatGmt(String patternStr) {
		return formatGmt(patternStr, Locale.getDefault());
	}

	public String formatGmt(String patternStr, Locale loc) {
		if (bNull == true) {
			return "";
		}
		setDateComponent();
		SimpleDateFormat sdf = null;
		if (loc == null) {
			sdf = new SimpleDateFormat(patternStr);
		} else {
			sdf = new SimpleDateFormat(patternStr, loc);
		}
		// The pattern is printed in GMT, whatever zone mCal uses.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(mCal.getTime());
	}

	public Calendar getCalendar() {
		return mCal;
	}

	/**
	 * Returns "D-n" when this date falls n calendar days after today, and "D-0" for an earlier day
	 * or an earlier moment today. Later today it gives "00:" plus the seconds remainder modulo 60
	 * within the hour, otherwise this date's own "HH:mm". For example, 125 seconds ahead gives
	 * "00:05".
	 */
	public String getDDay() {
		BDDate today		= new BDDate();
		int differenceDays	= differenceDaysOnly(today);

		if (differenceDays == 0) {
			int differSecond = differenceSeconds(today);
			if (differSecond < 0) {
				return "D-0";
			}

			if (differenceHours(today) < 1) {
				if ((differenceMinutes(today) / 60) < 1) {
					return "00:" + String.format("%02d", differSecond % 60);
				} else {
					return format("HH:mm");
				}
			} else {
				return format("HH:mm");
			}
		} else if (differenceDays > 0) {
			return "D-" + differenceDays;
		} else {
			return "D-0";
		}
	}

	public int getDayOfMonth() {
		return mDay;
	}

	public int getDayOfYear() {
		return mDayOfYear;
	}

	/**
	 * Counts days from this date to the next yearly recurrence of to's month and day. Both dates
	 * move to 1970 at midnight; a later anniversary returns the gap, otherwise 365 minus the days
	 * since it passed. For example, this on day 10 and to on day 5 gives 360, and the same day
	 * gives 365.
	 */
	public int getDaysForNextAniversary(BDDate to) {
		BDDate anivDate = to.clone();
		BDDate today	= this.clone();

		anivDate.setYear(1970);
		anivDate.setTime(0, 0, 0);
		today.setYear(1970);
		today.setTime(0, 0, 0);

		int diff = anivDate.differenceDaysOnly(today);
		if (diff > 0) {
			return diff;
		} else {
			return 365 - today.differenceDaysOnly(anivDate);
		}
	}

	public long getGmtLong() {
		if (bNull == true) {
			return 0;
		}
		// A null locale uses the default one, and the 14-digit GMT text is read back as a number.
		return Long.parseLong(formatGmt("yyyyMMddHHmmss", null));
	}

	public int getHourOfDay() {
		return mHourOfDay;
	}

	/**
	 * Describes this date relative to now: seconds under a minute, minutes under an hour, hours
	 * under a day, then calendar days 1 to 7. Further off, it falls back to "dd MMM", adding the
	 * year when it differs from now's. For example, 90 seconds ago gives "1 min ago", and 3 hours
	 * 59 minutes ahead gives "3 hr(s) later".
	 */
	public String getHumanReadable() {
		BDDate now = new BDDate();
		int diffSeconds	= differenceSeconds(now);

		if (diffSeconds <= 0) {
			final int SEC = 60;
             final int MIN = 60;
             final int HOUR = 24;
             final int DAY = 7;

             int seconds = Math.abs(diffSeconds);
             if (seconds < SEC)
             {
                 return "Just now";
             }
             int minutes = seconds / SEC;
             if (minutes < MIN)
             {
                 return minutes + " min ago";
             }
             int hours = minutes / MIN;
             if (hours < HOUR)
             {
                 return hours + " hr(s) ago";
             }
             // Hours alone can't tell yesterday apart, since 25 hours back may be one or two
             // calendar days, so the count comes from differenceDaysOnly.
             int days = Math.abs(differenceDaysOnly(now));
             if (days == 1) {
            	 return "Yesterday";
             } else if (days >= 2 && days <= DAY)
             {
                 return days + " days ago";
             }
             // else fall through
		} else if (diffSeconds > 0) {
			final int SEC = 60;
            final int MIN = 60;
            final int HOUR = 24;
            final int DAY = 7;

            int seconds = diffSeconds;
            if (seconds < SEC)
            {
                return "Within a minute";
            }
            int minutes = seconds / SEC;
            if (minutes < MIN)
            {
                return minutes + " min later";
            }
            int hours = minutes / MIN;
            if (hours < HOUR)
            {
                return hours + " hr(s) later";
            }
            int days = differenceDaysOnly(now);
            if (days == 1) {
           	 return "Tomorrow";
            } else if (days >= 2 && days <= DAY)
            {
                return days + " days later";
            }
            // else fall through
		}

		if (mYear == now.mYear) {
            return format("dd MMM");
		} else {
			return format("dd MMM, yyyy");
		}
	}

	public int getLastDayOfMonth() {
		// Gives the actual length of mCal's month, such as 29 for February in a leap year.
		return mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public long getLong() {
		if (bNull == true) {
			return 0;
		}
		// For example, 2000-03-04 12:00:00 gives 20000304120000.
		return Long.parseLong(format("yyyyMMddHHmmss", null));
	}

	public long getLongDateOnly() {
		if (bNull == true) {
			return 0;
		}
		return Long.parseLong(format("yyyyMMdd", null));
	}

	public int getMinute() {
		return mMinute;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getSecond() {
		return mSecond;
	}

	public java.util.Date getTime() {
		return mCal.getTime();
	}

	public long getTimeInMillis() {
		return mCal.getTimeInMillis();
	}

	public int getWeekDay() {
		return mWeekDay;
	}

	public int getYear() {
		return mYear;
	}

	public boolean isAm() {
		// Hours 0 to 11 count as morning.
		return mHourOfDay < 12;
	}

	/**
	 * Compares the cached fields down to the minute and ignores seconds.
	 */
	public boolean isSameDateTimeMin(BDDate to) {
		if (mYear != to.mYear) {
			return false;
		}
		if (mMonth != to.mMonth) {
			return false;
		}
		if (mDay != to.mDay) {
			return false;
		}
		if (mHourOfDay != to.mHourOfDay) {
			return false;
		}
		if (mMinute != to.mMinute) {
			return false;
		}
		return true;
	}

	public boolean isSameDay(BDDate to) {
		if (mYear != to.mYear) {
			return false;
		}
		if (mMonth != to.mMonth) {
			return false;
		}
		if (mDay != to.mDay) {
			return false;
		}
		return true;
	}

	public boolean isSameDay(Calendar to) {
		// Wrapping to reads its fields in to's own zone.
		BDDate toBD = new BDDate(to);
		if (mYear != toBD.mYear) {
			return false;
		}
		if (mMonth != toBD.mMonth) {
			return false;
		}
		if (mDay != toBD.mDay) {
			return false;
		}
		return true;
	}

	public boolean isSameMonth(Calendar to) {
		BDDate toBD = new BDDate(to);
		if (mYear != toBD.mYear) {
			return false;
		}
		if (mMonth != toBD.mMonth) {
			return false;
		}
		return true;
	}

	public boolean isSameYear(Calendar to) {
		BDDate toBD = new BDDate(to);
		if (mYear != toBD.mYear) {
			return false;
		}
		return true;
	}

	public boolean isToday() {
		return isSameDay(Calendar.getInstance());
	}

	/**
	 * Moves forward to the next multiple of roundSize minutes and keeps seconds; an aligned minute
	 * still moves a full step. Sizes above 60 become 60 and negatives become 30, while 0 would
	 * make the remainder throw ArithmeticException. For example, minute 47 with size 15 adds 13
	 * and lands on the hour.
	 */
	public void roundUpMinutes(int roundSize) {
		if (roundSize > 60) {
			roundSize = 60;
		} else if (roundSize < 0) {
			roundSize = 30;
		}

		addMinutes(roundSize - (mMinute % roundSize));
	}

	/**
	 * month goes straight to Calendar and is 0-based here, unlike in the constructors and
	 * getMonth.
	 */
	public void setDate(int year, int month, int day) {
		mCal.set(year, month, day);
		setDateComponent();
	}

	/**
	 * Adopts the given calendar itself, as the Calendar constructor does.
	 */
	public void setDate(Calendar cal) {
		mCal = cal;
		setDateComponent();
	}

	public void setDay(int day) {
		mCal.set(Calendar.DAY_OF_MONTH, day);
		setDateComponent();
	}

	public void setHour(int hour) {
		mCal.set(Calendar.HOUR_OF_DAY, hour);
		setDateComponent();
	}

	public void setMinute(int minute) {
		mCal.set(Calendar.MINUTE, minute);
		setDateComponent();
	}

	/**
	 * 0-based, as in Calendar.MONTH, while getMonth returns a 1-based month.
	 */
	public void setMonth(int month) {
		mCal.set(Calendar.MONTH, month);
		setDateComponent();
	}

	public void setSecond(int second) {
		mCal.set(Calendar.SECOND, second);
		setDateComponent();
	}

	/**
	 * Leaves seconds and milliseconds as they were, unlike the three-argument form, which clears
	 * milliseconds.
	 */
	public void setTime(int hour, int minute) {
		mCal.set(Calendar.HOUR_OF_DAY, hour);
		mCal.set(Calendar.MINUTE, minute);
		setDateComponent();
	}

	public void setTime(int hour, int minute, int second) {
		mCal.set(Calendar.HOUR_OF_DAY, hour);
		mCal.set(Calendar.MINUTE, minute);
		mCal.set(Calendar.SECOND, second);
		mCal.set(Calendar.MILLISECOND, 0);
		setDateComponent();
	}

	public void setTimeInMillis(long timeInMillis) {
		mCal.setTimeInMillis(timeInMillis);
		setDateComponent();
	}

	public void setTimeInSeconds(long unixTime) {
		// unixTime is in seconds.
		mCal.setTimeInMillis(unixTime * 1000);
		setDateComponent();
	}

	public void setYear(int year) {
		mCal.set(Calendar.YEAR, year);
		setDateComponent();
	}

	@Override
	public String toString() {
		if (bNull == true) {
			return "";
		}
		// Uses the same layout that the String constructor parses.
		return format("yyyy-MM-dd HH:mm:ss");
	}

	public void transferDays(int days) {
		mCal.add(Calendar.DATE, days);
		setDateComponent();
	}

	/**
	 * Adds days, then hours, then minutes; each add carries into the larger fields.
	 */
	public void transferDays(int days, int hour, int minute) {
		mCal.add(Calendar.DATE, days);
		mCal.add(Calendar.HOUR_OF_DAY, hour);
		mCal.add(Calendar.MINUTE, minute);
		setDateComponent();
	}
}
