package com.landavex.foundation.utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class to format dates using the international standard ISO 8601.
 *
 * Implementation note: DateFormat and SimpleDateFormat are not thread safe, that's why each method creates a new instance.
 */
public final class Iso8601DateFormat
{
    public static final String ISO_8601_DATE_FORMAT_STRING = "yyyy-MM-dd";
    private static final String ISO_8601_TIME_FORMAT_STRING = "HH:mm:ss";
    public static final String ISO_8601_DATE_AND_TIME_FORMAT_STRING = ISO_8601_DATE_FORMAT_STRING + " " + ISO_8601_TIME_FORMAT_STRING;
    /**
     * "Z" appends a numeric offset such as +0100. The formatter uses the JVM default time zone,
     * not UTC.
     */
    private static final String ISO_8601_DATE_AND_TIME_UNIVERSAL_TIMEZONE_FORMAT_STRING = ISO_8601_DATE_AND_TIME_FORMAT_STRING + " Z";
    /**
     * Hyphens stand where colons would be, and milliseconds are added after an underscore.
     */
    private static final String ISO_8601_DATE_AND_TIME_FORMAT_STRING_FOR_FILENAME =
            ISO_8601_DATE_FORMAT_STRING + "_HH-mm-ss_SSS";

    /**
     * Format a given Date to a date String using ISO 8601. No time is included, only the date.
     */
    public static String formatDate(Date date)
    {
        assert date != null : "'date' must not be null";
        // Formats in the JVM default time zone at the time of the call.
        return new SimpleDateFormat(ISO_8601_DATE_FORMAT_STRING).format(date);
    }

    /**
     * Parse an ISO 8601 date string to a Date object. No time is expected with the dates. If a parse exception occurs, null is returned.
     */
    public static Date parseDate(String date)
    {
        assert date != null : "'date' must not be null";
        assert date.length() > 0 : "'date' must not be empty";
        try
        {
            // SimpleDateFormat is lenient by default and parse(String) stops once the pattern is
            // matched, so out-of-range fields roll over and trailing text is ignored.
            return new SimpleDateFormat(ISO_8601_DATE_FORMAT_STRING).parse(date);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    /**
     * Format a given Date to a time String using ISO 8601. No date is included, only the time.
     */
    public static String formatTime(Date date)
    {
        assert date != null : "'date' must not be null";
        return new SimpleDateFormat(ISO_8601_TIME_FORMAT_STRING).format(date);
    }

    /**
     * Parse an ISO 8601 time string to a Date object, no date is expected with the time. If a parse exception occurs, null is returned.
     */
    public static Date parseTime(String date)
    {
        assert date != null : "'date' must not be null";
        assert date.length() > 0 : "'date' must not be empty";
        try
        {
            // The result falls on the epoch day, in the default time zone.
            return new SimpleDateFormat(ISO_8601_TIME_FORMAT_STRING).parse(date);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    /**
     * Format a given Date to a date and time String using ISO 8601. The timezone will be included.
     */
    public static String formatDateAndTimeForUniversalTimezone(Date date)
    {
        assert date != null : "Parameter 'date' of method 'formatDateAndTime' must not be null";
        return new SimpleDateFormat(ISO_8601_DATE_AND_TIME_UNIVERSAL_TIMEZONE_FORMAT_STRING).format(date);
    }

    /**
     * Parse an ISO 8601 date and time string to a Date object. The timezone will be respected. If a parse exception occurs, null is returned.
     * Use this method only, if the universal timezone is used.
     */
    public static Date parseDateAndTimeForUniversalTimezone(String date)
    {
        assert date != null : "'date' must not be null";
        assert date.length() > 0 : "'date' must not be empty";
        try
        {
            // The input must carry the offset; a string without one fails to parse and yields
            // null.
            return new SimpleDateFormat(ISO_8601_DATE_AND_TIME_UNIVERSAL_TIMEZONE_FORMAT_STRING).parse(date);
        }
        catch (ParseException e)
        {
            return null;
        }
    }


    /**
     * Format a given Date to a date and time String using ISO 8601. The timezone will be ignored.
     */
    public static String formatDateAndTime(Date date)
    {
        assert date != null : "'date' must not be null";
        return new SimpleDateFormat(ISO_8601_DATE_AND_TIME_FORMAT_STRING).format(date);
    }

    /**
     * Parse an ISO 8601 date and time string to a Date object. The timezone will be ignored. If a parse exception occurs, null is returned.
     */
    public static Date parseDateAndTime(String date)
    {
        assert date != null : "'date' must not be null";
        assert date.length() > 0 : "'date' must not be empty";
        try
        {
            // No offset is read, so the value is taken in the JVM default time zone.
            return new SimpleDateFormat(ISO_8601_DATE_AND_TIME_FORMAT_STRING).parse(date);
        }
        catch (ParseException e)
        {
            return null;
        }
    }


    /**
     * Format a given Date to a date and time String using ISO 8601 and replacing characters that are not suitable for filenames.
     */
    public static String formatDateAndTimeForFileName(Date date)
    {
        assert date != null : "'date' must not be null";
        return new SimpleDateFormat(ISO_8601_DATE_AND_TIME_FORMAT_STRING_FOR_FILENAME).format(date);
    }

    /**
     * Create a 'DateFormat' instance for the 'standard date time format' as returned by 'formatDateAndTime'. Note that the result is not thread
     * safe.
     */
    public static DateFormat createStandardDateTimeFormat()
    {
        return new SimpleDateFormat(ISO_8601_DATE_AND_TIME_FORMAT_STRING);
    }

    public static Date parseDataAndTime(String date, String format)
    {
        assert date != null && date.length() > 0 : "Parameter 'date' of method 'parseDataAndTime' must not be empty";
        assert format != null && format.length() > 0 : "Parameter 'format' of method 'parseDataAndTime' must not be empty";
        try
        {
            // An invalid pattern throws IllegalArgumentException from the constructor, and that
            // exception is not caught here.
            return new SimpleDateFormat(format).parse(date);
        }
        catch (ParseException e)
        {
            return null;
        }
    }
}
