package com.obvalin.utility;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing, formatting and time zone conversion. The server sends date-times as
 * "yyyy-MM-dd HH:mm:ss" and time stamps as UTC "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; the app's own
 * "today" text is "yyyy-MM-dd hh:mm aa" (date, clock time and AM/PM marker).
 */
public class DateUtils {

    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String TODAY_FORMAT = "yyyy-MM-dd hh:mm aa";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * The forms tried, in order, when the input form is not given.
     */
    private static final String[] KNOWN_FORMATS = {SERVER_FORMAT, ISO_FORMAT, TODAY_FORMAT, DATE_FORMAT};

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static DateUtils instance;

    private DateUtils() {
    }

    public static synchronized DateUtils getInstance() {
        if (instance == null) {
            instance = new DateUtils();
        }
        return instance;
    }

    /**
     * Now, as "yyyy-MM-dd hh:mm aa" in local time.
     */
    public String getTodaysDate() {
        return getTodaysDate(TODAY_FORMAT);
    }

    public String getTodaysDate(String format) {
        return getFormattedDate(new Date(), format);
    }

    public String getFormattedDate(Date date, String format) {
        return formatter(format, TimeZone.getDefault()).format(date);
    }

    /**
     * A local "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" time as the same form in UTC.
     */
    public String convertToUTC(String localDate) {
        Date date = parse(localDate, ISO_FORMAT, TimeZone.getDefault());
        if (date == null) {
            throw new IllegalArgumentException("Unparseable date: " + localDate);
        }
        return formatter(ISO_FORMAT, UTC).format(date);
    }

    /**
     * A UTC "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" time as the same form in local time.
     */
    public String convertToLocal(String utcDate) {
        return convertToLocal(utcDate, ISO_FORMAT);
    }

    /**
     * A UTC time in the given form as a local "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" time.
     */
    public String convertToLocal(String utcDate, String format) {
        Date date = parse(utcDate, format, UTC);
        if (date == null) {
            throw new IllegalArgumentException("Unparseable date: " + utcDate);
        }
        return formatter(ISO_FORMAT, TimeZone.getDefault()).format(date);
    }

    /**
     * Reformats a date given in one of the known forms; text that is in none of them (such as
     * "N/A") is returned as it is.
     */
    public String parseDateAs(String date, String outputFormat) {
        for (String format : KNOWN_FORMATS) {
            Date parsed = parse(date, format, TimeZone.getDefault());
            if (parsed != null) {
                return getFormattedDate(parsed, outputFormat);
            }
        }
        return date;
    }

    /**
     * Reformats a date from inputFormat to outputFormat; text that does not match inputFormat is
     * returned as it is.
     */
    public String parseDateAs(String date, String inputFormat, String outputFormat) {
        Date parsed = parse(date, inputFormat, TimeZone.getDefault());
        return parsed == null ? date : getFormattedDate(parsed, outputFormat);
    }

    /**
     * The time of day as "hh:mm aa", e.g. 14, 5 gives "02:05 PM".
     */
    public String getTimeIn12Hours(int hours, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return getFormattedDate(calendar.getTime(), "hh:mm aa");
    }

    /**
     * A "yyyy-MM-dd" date at local midnight, or null if it does not parse.
     */
    public Date getDate(String date) {
        return parse(date, DATE_FORMAT, TimeZone.getDefault());
    }

    /**
     * The Monday of the week of a "yyyy-MM-dd hh:mm aa" date, in the same form.
     */
    public String getMondayDate(String date) {
        Calendar calendar = toCalendar(date);
        int daysSinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DATE, -daysSinceMonday);
        return getFormattedDate(calendar.getTime(), TODAY_FORMAT);
    }

    public String getPreSevenDate(String date) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.DATE, -7);
        return getFormattedDate(calendar.getTime(), TODAY_FORMAT);
    }

    public String getPostSevenDate(String date) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.DATE, 7);
        return getFormattedDate(calendar.getTime(), TODAY_FORMAT);
    }

    /**
     * The full month name of a "yyyy-MM-dd hh:mm aa" date.
     */
    public String getMonthByDate(String date) {
        return getFormattedDate(toCalendar(date).getTime(), "MMMM");
    }

    public String getYearByDate(String date) {
        return getFormattedDate(toCalendar(date).getTime(), "yyyy");
    }

    public int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 0-based, as Calendar counts months.
     */
    public int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * 0-based; the month before January is 11.
     */
    public int getPreviousMonth() {
        return (getCurrentMonth() + 11) % 12;
    }

    public int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * True when the "yyyy-MM-dd" date is today or earlier, i.e. the current date is on or after
     * it. Throws IllegalArgumentException when the date does not parse.
     */
    public boolean isDateAfterCurrentDate(String date) {
        Date parsed = getDate(date);
        if (parsed == null) {
            throw new IllegalArgumentException("Unparseable date: " + date);
        }
        return !parsed.after(new Date());
    }

    /**
     * How long ago a UTC server time was, e.g. "5 minutes ago". Throws
     * IllegalArgumentException when the date is in none of the known forms.
     */
    public String getElapsedTimeFormat(String date) {
        for (String format : KNOWN_FORMATS) {
            Date parsed = parse(date, format, UTC);
            if (parsed != null) {
                return android.text.format.DateUtils.getRelativeTimeSpanString(parsed.getTime(),
                        System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
            }
        }
        throw new IllegalArgumentException("Unparseable date: " + date);
    }

    private Calendar toCalendar(String date) {
        Date parsed = parse(date, TODAY_FORMAT, TimeZone.getDefault());
        if (parsed == null) {
            throw new IllegalArgumentException("Unparseable date: " + date);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        return calendar;
    }

    private static SimpleDateFormat formatter(String format, TimeZone timeZone) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        formatter.setTimeZone(timeZone);
        return formatter;
    }

    /**
     * Strict parse of the whole text; null when it does not match the form.
     */
    private static Date parse(String date, String format, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat parser = formatter(format, timeZone);
        parser.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date parsed = parser.parse(date.trim(), position);
        return position.getIndex() == date.trim().length() ? parsed : null;
    }
}
