/*
 * Turns millisecond timestamps into date strings for a fixed UTC offset or a named time zone.
 * Explicit Joda patterns handle most calls. The two setting-based methods first use a Joda pattern
 * saved under the "DATE_FORMAT" preference, then fall back to the device's date-format setting or
 * its medium date format. Localized variants take the locale from LocaleContextWrapper. Every
 * method logs any exception and returns an empty string, so callers must treat "" as failure.
 * formatDayAndDate joins the localized weekday with the setting-based date.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatter
{
    /**
     * Formats with the Joda pattern in the default locale. zoneOffset is milliseconds from UTC, so
     * 3600000 renders the instant as UTC+1. An invalid pattern, or an offset outside the range
     * forOffsetMillis accepts, lands in the catch and yields "".
     */
    public static String formatDate( long timestampMs, int zoneOffset, String formatPattern )
    {

        try
        {

            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern( formatPattern );

            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis( zoneOffset );

            return dateTimeFormatter.print( new DateTime( timestampMs, dateTimeZone ) );
        }

        catch( Exception e )
        {
            DebugLog.loge( e );
            return "";
        }

    }

    /**
     * Same as formatDate, but day and month names follow the locale from LocaleContextWrapper.
     */
    public static String formatDateLocalized( Context context, long timestampMs, int zoneOffset, String formatPattern )
    {


        try
        {

            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern( formatPattern ).withLocale(LocaleContextWrapper.getLocale(context.getResources()));

            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis( zoneOffset );

            return dateTimeFormatter.print( new DateTime( timestampMs, dateTimeZone ) );
        }

        catch( Exception e )
        {
            DebugLog.loge( e );
            return "";
        }

    }


    /**
     * Both branches use the zone built from the fixed offset. The preference holds a Joda pattern,
     * whereas the system setting is read as a java.text SimpleDateFormat pattern.
     */
    public static String formatDateWithSystemSetting( Context context, long timestampMs, int zoneOffset )
    {
        try
        {
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis( zoneOffset );

            DateTime dateTime = new DateTime( timestampMs, dateTimeZone );


            // The empty default means an unset preference falls through to the system setting. So
            // does the value "SYSTEM_DATE_FORMAT" in any letter case.
            String dateFormatFromPreference = SharedPreference.getString(context, "DATE_FORMAT","");

            // if there is set custom pattern to date format in preference
            if ( !dateFormatFromPreference.isEmpty() && !dateFormatFromPreference.equalsIgnoreCase( "SYSTEM_DATE_FORMAT" ) )
            {
                DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern( dateFormatFromPreference ).withLocale(LocaleContextWrapper.getLocale(context.getResources()));

                return dateTimeFormatter.print( dateTime);
            }


            // default algorithm to get date using system settings:
            String systemFormatString = android.provider.Settings.System.getString( context.getContentResolver(), Settings.System.DATE_FORMAT);

            java.text.DateFormat dateFormat;

            // A null or empty system setting means no explicit pattern, so the medium date format
            // for the application context is used instead.
            if ( TextUtils.isEmpty( systemFormatString) )
                dateFormat = android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext());

            else
                dateFormat = new SimpleDateFormat( systemFormatString, LocaleContextWrapper.getLocale(context.getResources()));

            // The java.text formatters keep their own time zone, so they are given dateTimeZone.
            dateFormat.setTimeZone( dateTimeZone.toTimeZone() );
            // Trimmed so the result has no leading or trailing whitespace; formatDayAndDate
            // compares its start against the weekday text.
            String dateFormattedString = dateFormat.format( dateTime.getMillis()).trim();

            return dateFormattedString;
        }

        catch( Exception e )
        {
            DebugLog.loge( e );
            return "";
        }
    }

    /**
     * Same as formatDateLocalized, with the timestamp taken from the current clock.
     */
    public static String formatCurrentDateLocalized( Context context, int zoneOffset, String formatPattern )
    {


        try
        {

            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern( formatPattern ).withLocale(LocaleContextWrapper.getLocale(context.getResources()));

            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis( zoneOffset );

            return dateTimeFormatter.print( new DateTime( System.currentTimeMillis(), dateTimeZone ) );
        }

        catch( Exception e )
        {
            DebugLog.loge( e );
            return "";
        }

    }

    /**
     * Like formatDate, for the current instant, with day and month names in the formatter's
     * default locale.
     */
    public static String formatCurrentDate( int zoneOffset, String formatPattern )
    {
        try
        {

            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern( formatPattern );

            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis( zoneOffset );

            return dateTimeFormatter.print( new DateTime( System.currentTimeMillis(), dateTimeZone ) );
        }

        catch( Exception e )
        {
            DebugLog.loge( e );
            return "";
        }
    }


    /**
     * Same two-path logic as formatDateWithSystemSetting, but the zone comes from a time-zone ID.
     * TimeZone.getTimeZone returns GMT for an ID it does not recognize, so an unknown ID formats
     * in UTC rather than failing.
     */
    public static String formatDateInTimeZone( Context context, long timestampMs, String timeZoneID )
    {
        try
        {
            DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone( timeZoneID ) );

            DateTime dateTime = new DateTime( timestampMs, dateTimeZone );


            String dateFormatFromPreference = SharedPreference.getString(context, "DATE_FORMAT","");

            // if there is set custom pattern to date format in preference
            if ( !dateFormatFromPreference.isEmpty() && !dateFormatFromPreference.equalsIgnoreCase( "SYSTEM_DATE_FORMAT" ) )
            {
                DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern( dateFormatFromPreference ).withLocale(LocaleContextWrapper.getLocale(context.getResources()));

                return dateTimeFormatter.print( dateTime);
            }


            // default algorithm to get date using system settings:
            String systemFormatString = android.provider.Settings.System.getString( context.getContentResolver(), Settings.System.DATE_FORMAT);

            java.text.DateFormat dateFormat;

            if ( TextUtils.isEmpty( systemFormatString) )
                dateFormat = android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext());

            else
                dateFormat = new SimpleDateFormat( systemFormatString, LocaleContextWrapper.getLocale(context.getResources()));

            // As in the other method, this branch is given the zone of timeZoneID.
            dateFormat.setTimeZone( dateTimeZone.toTimeZone() );
            String dateFormattedString = dateFormat.format( dateTime.getMillis()).trim();

            return dateFormattedString;
        }

        catch( Exception e )
        {
            DebugLog.loge( e );
            return "";
        }
    }


    /**
     * If the weekday is "Mon" and the setting-based date is "Jan 5, 2015", the result is "Mon, Jan
     * 5, 2015". A date that already starts with "Mon" gets no prefix. If the weekday call fails it
     * returns "", and since startsWith("") is true only the date is returned.
     */
    public static String formatDayAndDate( Context context, int zoneOffset )
    {
        StringBuilder stringBuilder = new StringBuilder();

        String dayOfWeekString = DateFormatter.formatDateLocalized( context, System.currentTimeMillis(), zoneOffset, "EEE" );

        String dateString = DateFormatter.formatDateWithSystemSetting( context, System.currentTimeMillis(), zoneOffset );

        if ( !dateString.startsWith( dayOfWeekString ) )
        {
            stringBuilder.append(dayOfWeekString).append(", ");
        }

        return stringBuilder.append(dateString).toString().trim();
    }



}
