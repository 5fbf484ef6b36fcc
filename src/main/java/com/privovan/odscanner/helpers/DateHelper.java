/*
 * Static helpers for comparing, parsing and formatting dates. The comparisons isAfter, isBefore
 * and isEqual first cut both dates down to local midnight through getDateOnly, so two instants on
 * the same calendar day count as equal. getDateFromString tries the caller's pattern first and, on
 * failure, the Date.toString-style pattern in US locale. The SQLite pair formats and parses with
 * one shared pattern so that values round-trip. formatDateTime reads the app context from App to
 * render a localized date and time.
 */
package com.privovan.odscanner.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.privovan.odscanner.App;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateHelper {
    private final String[] months = {
            "January", "February", "March", "April",
            "May", "June", "July", "August",
            "September", "October", "November", "December"
    };

    private DateHelper() {
    }

    /**
     * monthIndex is 1-based: 1 picks the first month name of the default locale. The range check
     * runs after the decrement, so the error message shows the shifted value, e.g. 13 reports "12
     * is not a valid month index."
     */
    public static String getMonthName(int monthIndex) {
        monthIndex -= 1;
        if (monthIndex < 0 || monthIndex > 11)
            throw new IllegalArgumentException(monthIndex + " is not a valid month index.");
        return new DateFormatSymbols().getMonths()[monthIndex].toString();
    }

    /**
     * getYear returns the year minus 1900, and this Date constructor takes the same offset, so the
     * year passes through unchanged. The result is local midnight of that day; null input gives
     * null.
     */
    public static Date getDateOnly(Date date) {
        Date dateOnly = null;
        if (date != null) {
            dateOnly = new Date(date.getYear(), date.getMonth(), date.getDate());
        }

        return dateOnly;
    }

    /**
     * The current moment is truncated to local midnight, so the result suits the day-level
     * comparisons below.
     */
    public static Date getToday() {
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();

        return DateHelper.getDateOnly(today);
    }

    /**
     * The comparison is strict on whole days: a later time on the same day gives false. If either
     * argument is null, the result is false.
     */
    public static Boolean isAfter(Date value, Date compareTo) {
        Boolean after = false;
        if (value != null && compareTo != null) {
            Date wholeDate = getDateOnly(value);
            Date compareToDate = getDateOnly(compareTo);
            after = wholeDate.after(compareToDate);
        }

        return after;
    }

    /**
     * Mirrors isAfter: a strict whole-day comparison, with false for the same day or for any null
     * argument.
     */
    public static Boolean isBefore(Date value, Date compareTo) {
        Boolean before = false;
        if (value != null && compareTo != null) {
            Date wholeDate = getDateOnly(value);
            Date compareToDate = getDateOnly(compareTo);
            before = wholeDate.before(compareToDate);
        }

        return before;
    }

    /**
     * Matches on year, month and day fields only, so times of day are ignored. A null on either
     * side gives false, not true.
     */
    public static Boolean isEqual(Date value, Date compareTo) {
        Boolean equal = false;
        if (value != null && compareTo != null) {
            Date wholeDate = getDateOnly(value);
            Date compareToDate = getDateOnly(compareTo);
            equal = (wholeDate.getYear() == compareToDate.getYear()
                    && wholeDate.getMonth() == compareToDate.getMonth()
                    && wholeDate.getDate() == compareToDate.getDate());
        }

        return equal;
    }

    /**
     * The pattern is applied in the default locale and time zone; text that does not parse comes
     * back as null.
     */
    public static Date parseDateFromString(String dateString, String format) {
        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            // Unparseable dates yield null
        }

        return date;
    }

    /**
     * Converts a date string from ISO8601 format to a date using "yyyy-MM-dd'T'HH:mm:ss'Z'"
     *
     * @param dateString
     * @return a new date
     */
    public static Date getDateFromString(String dateString) {
        return getDateFromString(dateString, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /**
     * dateString must not be null, because isEmpty is called on it; an empty string returns null
     * without any parsing.
     */
    public static Date getDateFromString(String dateString, String dateFormat) {
        if (!dateString.isEmpty()) {
            // Null is what comes back when neither format parses.
            Date parsedDate = null;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
            try {
                parsedDate = simpleDateFormat.parse(dateString);
            } catch (ParseException e) {
                try {
                    // The fallback pattern matches the text produced by Date.toString, so dates
                    // stored as their toString output still parse.
                    simpleDateFormat = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.US);
                    parsedDate = simpleDateFormat.parse(dateString);
                } catch (Exception ex) {
                    // When both patterns fail, the stack trace is printed and parsedDate stays
                    // null.
                    ex.printStackTrace();
                }
            }

            return parsedDate;
        } else {
            return null;
        }
    }

    /**
     * Works in the default time zone and returns a new Date at 00:00:00.000 of the same day; date
     * must be non-null for setTime.
     */
    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Sets the last millisecond of the day, 23:59:59.999, so that a range from getStartOfDay to
     * this value covers the whole day.
     */
    public static Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        return calendar.getTime();
    }

    /**
     * Converts a date to a string using yyy-MM-dd HH:mm:ss.SSS date format
     *
     * @param date
     * @return date as a string or null
     */
    public static String getSQLiteDateString(Date date) {
        // SimpleDateFormat shortens the year only for a two-letter pattern, so "yyy" still prints
        // the full year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss.SSS", Locale.US);

        if (date != null) {
            try {
                return simpleDateFormat.format(date);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Converts a date string from yyy-MM-dd HH:mm:ss.SSS to a date
     *
     * @param value
     * @return date or null
     */
    public static Date getSQLiteDate(String value) {
        // Uses the same pattern as getSQLiteDateString; any parse error gives null instead of an
        // exception.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss.SSS", Locale.US);

        if (value != null) {
            try {
                return simpleDateFormat.parse(value);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getRestISO8601DateString(Date date) {
        // The Z is a quoted literal, so this method does no time zone conversion of its own.
        return date != null ? formatDate(date, "yyyy-MM-dd'T'HH:mm:ss'Z'") : null;
    }

    /**
     * Formatting goes through Android's DateFormat.format; a null pattern returns an empty string.
     */
    public static String formatDate(Date date, String dateFormat) {
        StringBuilder sb = null;
        if (dateFormat != null) {
            DateFormat format = new DateFormat();
            return DateFormat.format(dateFormat, date).toString();
        } else
            sb = new StringBuilder();
        return sb.toString();
    }

    /**
     * Input is parsed in the default zone, then that zone's offset at the parsed instant is added
     * before DateUtils renders the date, time, year and abbreviated month, e.g. with a +2h zone a
     * stored 10:00 shows as 12:00. Null or unparseable input gives "".
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(String dateInRestISOFormatString) {
        // Get reference to the master context
        Context ctx = App.getContext();
        // This code assumes that the persisted date is in yyyy-MM-dd HH:mm:ss format and GMT
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (dateInRestISOFormatString != null) {
            Date d = null;
            try {
                d = simpleDateFormat.parse(dateInRestISOFormatString);
            } catch (ParseException ex) {
                // We'll just skip reformatting if the date is invalid
            }
            if (d != null) {
                long when = d.getTime();
                long gmtOffset = TimeZone.getDefault().getOffset(when);
                // This is in TIME, DATE, YEAR and abbreviated MONTH formats
                int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;

                return DateUtils.formatDateTime(ctx, when + gmtOffset, flags);
            }
        }

        // Fall through
        return "";
    }
}
