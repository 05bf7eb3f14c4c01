package com.radiusnetworks.api;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper to parse and format ISO 8601 Radius Networks API timestamps.
 */
@SuppressWarnings("WeakerAccess")
public final class Timestamps {
    // Note: uppercase 'S' is milliseconds while lowercase 's' is seconds
    private static final String ISO_8601_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Initializes a new thread-safe ISO 8601 UTC formatter.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT =
            new ThreadLocal<SimpleDateFormat>(){
                @Override
                protected SimpleDateFormat initialValue(){
                    // Locale.US keeps the digits and separators fixed whatever the device locale
                    // is.
                    final SimpleDateFormat sdf = new SimpleDateFormat(ISO_8601_UTC_FORMAT, Locale.US);
                    // The 'Z' in the pattern is a literal, so the formatter must run in UTC for
                    // the output to be correct.
                    sdf.setTimeZone(UTC);

                    return sdf;
                }
            };

    /**
     * Parses the ISO 8601 UTC timestamp value as a {@link Calendar}.
     * @param iso8601 ISO 8601 timestamp value
     * @return The parsed {@link Calendar} or <code>null</code>
     * @throws ParseException A parsing issue occurred
     */
    @Nullable
    public static Calendar parseCalendar(@Nullable final String iso8601) throws ParseException{
        if(iso8601 == null) return null;

        // The Calendar uses the default time zone, but it holds the same instant that was parsed
        // as UTC.
        final Calendar cal = Calendar.getInstance();
        // Text the pattern cannot parse from its start raises ParseException; trailing characters
        // after a valid timestamp are ignored.
        cal.setTime(DATE_FORMAT.get().parse(iso8601));
        return cal;
    }

    /**
     * Parses the ISO 8601 UTC timestamp value as a {@link Date}.
     * @param iso8601 ISO 8601 timestamp value
     * @return The parsed {@link Date} or <code>null</code>
     * @throws ParseException A parsing issue occurred
     */
    @Nullable
    public static Date parseDate(@Nullable final String iso8601) throws ParseException{
        if(iso8601 == null) return null;
        return DATE_FORMAT.get().parse(iso8601);
    }

    /**
     * Formats the {@link Calendar} as a ISO 8601 UTC timestamp.
     * @param cal {@link Calendar} to format
     * @return The formatted timestamp or <code>null</code>
     */
    @Nullable
    public static String valueOf(@Nullable final Calendar cal){
        if(cal == null) return null;
        return DATE_FORMAT.get().format(cal.getTime());
    }

    /**
     * Formats the {@link Date} as a ISO 8601 UTC timestamp.
     * @param date {@link Date} to format
     * @return The formatted timestamp or <code>null</code>
     */
    @Nullable
    public static String valueOf(@Nullable final Date date){
        if(date == null) return null;
        // DateFormat.format accepts a Number as epoch milliseconds, so passing the long gives the
        // same result as passing the Date.
        return DATE_FORMAT.get().format(date.getTime());
    }
}
