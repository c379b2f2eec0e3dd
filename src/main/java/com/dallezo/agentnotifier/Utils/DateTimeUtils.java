/*
 * Converts between epoch milliseconds and the date strings the app exchanges and displays,
 * building a new SimpleDateFormat in each call so no formatter is shared between calls. Parsing
 * methods catch every exception, print it and return a fallback, which is 0, null, an empty string
 * or the current time depending on the method. Most patterns run in the device's default zone and
 * locale; only the UTC conversions and the publish formatter set a zone, through the two static
 * zone fields or TimeZone lookups. The relative-time helpers compare a timestamp with the current
 * clock and pick a short label by size of the gap.
 */
package com.dallezo.agentnotifier.Utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * UTC zone used only by formatToGMTTimePublish; being public and non-final, reassigning it
     * changes that method's output for every caller.
     */
    public static TimeZone timeZone = TimeZone.getTimeZone("UTC");
    /**
     * Captured once when the class loads, so a later change of the device zone is not seen by
     * formatToGMTTime(long) unless this field is reassigned.
     */
    public static TimeZone localTimeZone = TimeZone.getDefault();
    private final static String REMARK_DISPLAY_TIME_FORMAT = "MMM dd, hh:mm a";
    /**
     * The quoted 'Z' is literal text, not a zone field, so the zone comes only from the
     * formatter's own setting.
     */
    public static final String GMT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Unquoted Z is a real RFC 822 offset such as +0530, so strings in this pattern carry their
     * own zone.
     */
    public static final String GMT_FORMAT_NEW = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String GMT_FORMAT_OLD = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final String TIME_FORMAT = "hh:mm a";
    public static final String REMARK_TIME_FORMAT = "MMM dd, yyyy 'at' hh:mm a";
    public static final String TRIP_START_DATE_FORMAT = "dd MMMM yyyy";
    public static final String INVOICE_PREV_DATE = "dd MMM yyyy";
    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String COMMENT_TIME_FORMAT = "dd MMMM, hh:mm a";
    public static final String COMMENT_TIME_FORMAT_24HOUR = "dd MMMM, yyyy HH:mm";
    public static final String COMMENT_API_FORMAT = "yyyy-MM-dd HH:mm:ss '+'Z";

    /**
     * Candidate input patterns for parseDate, tried in this order, with the first that parses
     * winning; adding a pattern here widens what parseDate and getTimeInMillis accept.
     */
    public static ArrayList<String> dateFormat = new ArrayList<>(
            Arrays.asList(
                    GMT_FORMAT,
                    GMT_FORMAT_NEW,
                    GMT_FORMAT_OLD,
                    COMMENT_API_FORMAT
            ));

    /**
     * Normalizes a string in any listed pattern to GMT_FORMAT, each pattern read in the default
     * zone; an input ending in an offset such as +0000 fails the first pattern at the missing '.'
     * and then matches GMT_FORMAT_NEW. Returns null when no pattern matches, including for null
     * input.
     */
    public static String parseDate(String inputDate) {
        String out = null;
        SimpleDateFormat dateEndFormat = new SimpleDateFormat(GMT_FORMAT);
        for(int i = 0; i < dateFormat.size(); i++){
            // The local name shadows the static list, hence the class-qualified access to fetch
            // pattern i.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.dateFormat.get(i));
            try {
                Date date = dateFormat.parse(inputDate);
                long toTime = date.getTime();
                // A result equal to the epoch is treated as no match and the next pattern is
                // tried.
                if(toTime != 0)
                    return dateEndFormat.format(new Date(toTime));
            } catch (Exception pe) {
                // Failures are printed and the loop moves on to the next pattern.
                pe.printStackTrace();
            }
        }

        return out;
    }

    /**
     * Parses GMT_FORMAT_OLD in the default zone; on failure returns the current time when
     * returnCurrentTime is true, else 0, which is what the one-argument overload below always
     * does.
     */
    public static long parseGMTFormatString(String s, boolean returnCurrentTime) {
        long longValue = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.GMT_FORMAT_OLD);
            Date date = dateFormat.parse(s);
            longValue = date.getTime();
        } catch (Exception pe) {
            pe.printStackTrace();
            if(returnCurrentTime){
                longValue = System.currentTimeMillis();
            }
        }
        return longValue;
    }

    public static long parseGMTFormatString(String s) {
        long longValue = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.GMT_FORMAT_OLD);
            Date date = dateFormat.parse(s);
            longValue = date.getTime();
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return longValue;
    }

    /**
     * Works in two steps: parseDate normalizes any listed pattern to GMT_FORMAT, then that string
     * is parsed back in the same default zone. If parseDate returns null the second parse throws
     * and is caught, so unparseable input yields 0.
     */
    public static long getTimeInMillis(String stringDate) {
        stringDate = parseDate(stringDate);
        long longValue = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.GMT_FORMAT);
            Date date = dateFormat.parse(stringDate);
            longValue = date.getTime();
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return longValue;
    }

    /**
     * Reads a yyyy-MM-dd date as midnight in the default zone; unlike the GMT parsers, bad input
     * falls back to the current time, not 0.
     */
    public static long parseDateString(String stringDate) {
        long longValue = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.FORMAT_YYYY_MM_DD);
            Date date = dateFormat.parse(stringDate);
            longValue = date.getTime();
        } catch (Exception pe) {
            pe.printStackTrace();
            longValue = System.currentTimeMillis();
        }
        return longValue;
    }

    /**
     * Reformats yyyy-MM-dd as dd MMM yyyy; because parseDateString falls back to now, malformed
     * input yields today's date rather than the empty default.
     */
    public static String formatToInstallmentDate(String inputDate){
        String out = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.INVOICE_PREV_DATE);
            long toTime = parseDateString(inputDate);
            out = dateFormat.format(new Date(toTime));
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return out;
    }

    /**
     * The trailing Z is only literal text; the time is rendered in localTimeZone, the zone
     * captured at class load.
     */
    public static String formatToGMTTime(long t) {
        String out = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.GMT_FORMAT);
            dateFormat.setTimeZone(localTimeZone);
            out = dateFormat.format(new Date(t));
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return out;
    }
    /*
    * converts a UTC time string to the device's default time zone
    * */
    public static String formatToGMTTimeIndia(String t) {
        String out = "";
        try {
            // One formatter both parses and formats, and switching its zone between the two calls
            // is what shifts the wall-clock time, since the quoted Z carries no zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.GMT_FORMAT, Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = dateFormat.parse(t);
            dateFormat.setTimeZone(TimeZone.getDefault());
            out = dateFormat.format(date);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return out;
    }

    /*
  * converts a time string in the device's default time zone to UTC
  * */
    public static String formatToGMTTime(String t) {
        String out = "";
        try {
            // Same zone switch in reverse: parse as device-local wall time, then format as UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.GMT_FORMAT, Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getDefault());
            Date date = dateFormat.parse(t);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            out = dateFormat.format(date);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return out;
    }

    /**
     * Formats in the static timeZone field, UTC unless reassigned, whereas formatToGMTTime(long)
     * uses the local zone.
     */
    public static String formatToGMTTimePublish(long t) {
        String out = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.GMT_FORMAT);
            dateFormat.setTimeZone(timeZone);
            out = dateFormat.format(new Date(t));
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return out;
    }

    /**
     * Month names follow the default locale, as in the other display formatters that pass no
     * Locale.
     */
    public static String getFormattedTripDisplayDate(long t) {
        String out = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.TRIP_START_DATE_FORMAT);
            out = dateFormat.format(new Date(t));
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return out;
    }

    public static String getFormattedInstallmentDate(long t) {
        String out = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.FORMAT_YYYY_MM_DD);
            out = dateFormat.format(new Date(t));
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return out;
    }


    /**
     * Builds a compact age label for endTime against now, traced: 30 s ago gives Now, 45 min gives
     * 45m, 90 min gives 1h (minutes 90, hours 1) and 3 days gives 3d. Gaps of 24 to 25 hours, over
     * 7 days, or more than a day in the future fall to the platform relative span string; a future
     * time within a day gives Now.
     */
    public static String getElapsedTimeString(long endTime) {

        Date endDate = new Date(endTime);
        StringBuffer stringBuffer = new StringBuffer();
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(endDate);
        // days is 0 whenever the gap is under 24 hours in either direction, because integer
        // division truncates toward zero.
        int days = daysBetween(cal2.getTime(), cal1.getTime());
        int minutes = minutesBetween(cal2.getTime(), cal1.getTime());
        int hours = minutes/60;
        if (days == 0) {
            int seconds = secondsBetween(cal2.getTime(), cal1.getTime());
            if(minutes > 60){
                if(hours >= 1 && hours <= 24){
                    stringBuffer.append(hours).append("h");
                }
            }else if(seconds < 60) {
                stringBuffer.append("Now");
            }  else if (seconds >= 60 && minutes <= 60) {
                stringBuffer.append(minutes).append("m");
            }
        } else {
            if(hours > 24 && days <= 7){
                stringBuffer.append(days).append("d");
            }else {
                // The last argument is a flags value handed as is to the platform formatter.
                stringBuffer.append(DateUtils.getRelativeTimeSpanString(endTime, cal1.getTimeInMillis(), DateUtils.SECOND_IN_MILLIS,
                        512));
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Each difference is endDate minus startDate, negative when startDate is later; the int cast
     * wraps for spans too large to fit, about 68 years for seconds.
     */
    public static int secondsBetween(Date startDate, Date endDate) {
        return (int) ((endDate.getTime() - startDate.getTime()) / DateUtils.SECOND_IN_MILLIS);
    }

    public static int minutesBetween(Date startDate, Date endDate) {
        return (int) ((endDate.getTime() - startDate.getTime()) / DateUtils.MINUTE_IN_MILLIS);
    }

    public static int daysBetween(Date startDate, Date endDate) {
        return (int) ((endDate.getTime() - startDate.getTime()) / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Same thresholds as getElapsedTimeString with other labels: under a minute gives Now, 1 to 60
     * minutes gives N mins, over 60 minutes within 24 hours shows the clock time in hh:mm a, and a
     * gap of a day or more, past or future, shows the date in COMMENT_TIME_FORMAT.
     */
    public static String getCommentTime(long t) {
        StringBuffer stringBuffer = new StringBuffer();
        Date endDate = new Date(t);
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(endDate);
        int days = daysBetween(cal2.getTime(), cal1.getTime());
        int minutes = minutesBetween(cal2.getTime(), cal1.getTime());
        int hours = minutes/60;
        if (days == 0) {
            int seconds = secondsBetween(cal2.getTime(), cal1.getTime());
            if(minutes > 60){
                if(hours >= 1 && hours <= 24){
                    stringBuffer.append(new SimpleDateFormat(DateTimeUtils.TIME_FORMAT).format(endDate));
                }
            }else if(seconds < 60) {
                stringBuffer.append("Now");
            }  else if (seconds >= 60 && minutes <= 60) {
                stringBuffer.append(minutes).append(" mins");
            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    DateTimeUtils.COMMENT_TIME_FORMAT);
            String date = dateFormat.format(endDate);
            stringBuffer.append(date);
        }
        return stringBuffer.toString();
    }

    /**
     * No try block is needed because the pattern is a fixed constant; this output is the form
     * getRemarkTimeFormatFromCommentTime parses.
     */
    public static String getCommentTimeFormat24hour(long t) {
        String out = "";
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.COMMENT_TIME_FORMAT_24HOUR);
            out = dateFormat.format(new Date(t));
        return out;
    }


    public static String getDate(long t) {
        return new SimpleDateFormat("dd MMM").format(new Date(t));
    }

    public static String getTime(long t) {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(t));
    }

    public static String getRemarkTimeFormat(long t) {
        return new SimpleDateFormat(REMARK_TIME_FORMAT).format(new Date(t));
    }

    /**
     * Turns a string from getRemarkTimeFormat(long) into the shorter display pattern, dropping the
     * year; both sides use the default locale, so month names must match it. Returns an empty
     * string when parsing fails.
     */
    public static String getRemarkDisplayTimeFormat(String d) {
        SimpleDateFormat dateFormat = null;
        String formattedDate = "";
        try {
            dateFormat = new SimpleDateFormat(
                    REMARK_TIME_FORMAT);
            Date date = dateFormat.parse(d);
            SimpleDateFormat dateFormatOut = new SimpleDateFormat(
                    REMARK_DISPLAY_TIME_FORMAT);
            formattedDate = dateFormatOut.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Converts the 24-hour comment format to the 12-hour remark display, so a 14:30 time becomes
     * 02:30 PM and the year is dropped; empty string on parse failure.
     */
    public static String getRemarkTimeFormatFromCommentTime(String d) {
        SimpleDateFormat dateFormat = null;
        String formattedDate = "";
        try {
            dateFormat = new SimpleDateFormat(
                    COMMENT_TIME_FORMAT_24HOUR);
            Date date = dateFormat.parse(d);
            SimpleDateFormat dateFormatOut = new SimpleDateFormat(
                    REMARK_DISPLAY_TIME_FORMAT);
            formattedDate = dateFormatOut.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    public static String getRemarkDisplayTimeFormat(long t) {
        return new SimpleDateFormat(
                REMARK_DISPLAY_TIME_FORMAT).format(new Date(t));
    }

    /**
     * Always defers to the platform relative span, with the same flags value as
     * getElapsedTimeString's fallback.
     */
    public static String getRelativeTimeSpane(long time) {
        Calendar now = Calendar.getInstance();
        CharSequence relativeTimeString = DateUtils.getRelativeTimeSpanString(time, now.getTimeInMillis(), DateUtils.SECOND_IN_MILLIS,
                512);
        return relativeTimeString.toString();
    }


    /**
     * Current time in GMT_FORMAT_OLD and the default zone, the form parseGMTFormatString reads
     * back.
     */
    public static String getCurrentDateTime(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                DateTimeUtils.GMT_FORMAT_OLD);
        Date date = Calendar.getInstance().getTime();
        return simpleDateFormat.format(date);
    }

}
