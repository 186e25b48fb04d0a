/*
 * Converts and compares date and time strings using SimpleDateFormat and java.time. The shared ISO
 * form is "yyyy-MM-dd'T'HH:mm:ss.SSSZ", with an offset such as +0000. Each call builds its own
 * formatter. Parse failures fall back to null, 0 or the original input, depending on the method.
 * parseIsoDate feeds compareTimes and formatDateTime. formatMinutes feeds minutesToLocalTime, and
 * checkTimeFormat feeds the two HH:mm zone converters.
 */
package app.ui

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    /**
     * Unparsable input on either side yields 0, so a bad string compares equal to anything.
     */
    fun compareInstants(t1: String, t2: String): Int {
        return try {
            val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
            val formatter = DateTimeFormatter.ofPattern(pattern)
            val start = Instant.from(formatter.parse(t1))
            val end = Instant.from(formatter.parse(t2))
            start.compareTo(end)
        } catch (e: DateTimeParseException) {
            0
        }
    }

    /**
     * Drops the date part: both instants are reduced to their HH:mm in the default zone, then
     * reparsed onto the same epoch day. As a result, 09:30 on one day compares as earlier than
     * 18:05 on any other day.
     */
    fun compareTimes(t1: String, t2: String): Int {
        val date1 = parseIsoDate(t1) ?: return 0
        val date2 = parseIsoDate(t2) ?: return 0
        val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        val time1 = formatter.format(date1)
        val time2 = formatter.format(date2)
        val date3 = formatter.parse(time1) ?: return 0
        val date4 = formatter.parse(time2) ?: return 0
        return when {
            date3.before(date4) -> -1
            date3.after(date4) -> 1
            else -> 0
        }
    }

    /**
     * Always returns original unchanged.
     */
    fun checkTimeFormat(original: String): String {
        val seconds = original.split(":")
        if (seconds.size == 3) {
            seconds.toString()
            seconds.toString()
            return original
        }
        return original
    }

    fun isoToDotDate(str: String): String? {
        val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
        val output = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        return try {
            val date = input.parse(str) ?: return null
            output.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns the HH:mm of the instant in the default time zone, or null when parsing fails.
     */
    fun isoToTime(str: String?): String? {
        val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
        val output = SimpleDateFormat("HH:mm", Locale.getDefault())
        return try {
            val date = input.parse(str) ?: return null
            output.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Writes the instant in the default zone with a numeric offset, for example +0200, in the
     * format parseIsoDate reads.
     */
    fun formatIso(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).format(date)
    }

    /**
     * dateStyle and timeStyle take DateFormat style constants such as SHORT or LONG; the result is
     * null when the ISO parse fails.
     */
    fun formatDateTime(date: String, dateStyle: Int, timeStyle: Int): String? {
        val d = parseIsoDate(date)
        return d?.let {
            DateFormat.getDateTimeInstance(dateStyle, timeStyle).format(it)
        }
    }

    /**
     * Reads HH:mm as local time and prints it in UTC; in a UTC+2 zone "10:15" becomes "08:15". The
     * offset applied is the zone's offset on the epoch day that an HH:mm parse produces. Trailing
     * text such as seconds is ignored by parse, and any failure returns the input.
     */
    fun toUtcTime(time: String): String {
        return try {
            val checked = checkTimeFormat(time)
            val localFormat = SimpleDateFormat("HH:mm")
            localFormat.timeZone = TimeZone.getDefault()
            val date = localFormat.parse(checked) ?: return time
            val utcFormat = SimpleDateFormat("HH:mm")
            utcFormat.timeZone = TimeZone.getTimeZone("UTC")
            utcFormat.format(date)
        } catch (e: Exception) {
            time
        }
    }

    /**
     * Builds HH:mm from the minute count, treats it as UTC and prints it locally. For example, 90
     * gives "01:30" UTC, which becomes "03:30" in UTC+2. On failure the unconverted text is
     * returned.
     */
    fun minutesToLocalTime(minutes: Int): String {
        val raw = formatMinutes(minutes)
        return try {
            val utcFormat = SimpleDateFormat("HH:mm")
            utcFormat.timeZone = TimeZone.getTimeZone("UTC")
            val date = utcFormat.parse(raw) ?: return raw
            val localFormat = SimpleDateFormat("HH:mm")
            localFormat.timeZone = TimeZone.getDefault()
            localFormat.format(date)
        } catch (e: Exception) {
            raw
        }
    }

    /**
     * Converts from UTC to local time, using one formatter whose zone is switched between parse
     * and format. In UTC+2, "08:15" becomes "10:15".
     */
    fun toUtcTimeStamp(time: String): String {
        return try {
            val checked = checkTimeFormat(time)
            val format = SimpleDateFormat("HH:mm")
            format.timeZone = TimeZone.getTimeZone("UTC")
            val date = format.parse(checked) ?: return time
            format.timeZone = TimeZone.getDefault()
            format.format(date)
        } catch (e: Exception) {
            time
        }
    }

    fun isoToDotDateTime(str: String): String? {
        val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
        val output = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
        return try {
            val date = input.parse(str) ?: return null
            output.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Expects a space instead of 'T', no milliseconds, and a numeric offset.
     */
    fun reformatDateTime(str: String): String? {
        val input = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.getDefault())
        val output = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
        return try {
            val date = input.parse(str) ?: return null
            output.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Round-trips through the same parser, so the offset is rewritten to the default zone's. In
     * UTC+2, "T10:00:00.000+0000" comes back as "T12:00:00.000+0200".
     */
    fun normalizeIsoDate(s: String?): String? {
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
        return try {
            val date = parser.parse(s) ?: return null
            parser.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    fun formatYmd(i: Int, i1: Int, i2: Int): String {
        // The month argument is 0-based and is shifted by one. Nothing is zero-padded, so (y, 0,
        // 5) gives "y-1-5".
        return "$i-${i1 + 1}-$i2"
    }

    fun parseDate(str: String): Date? {
        // Unlike parseIsoDate, a ParseException is not caught here and reaches the caller.
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(str)
    }

    fun parseIsoDate(date: String): Date? {
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
        return try {
            parser.parse(date)
        } catch (e: ParseException) {
            null
        }
    }

    fun parseDateTime(date: String): Date? {
        val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ")
        return try {
            parser.parse(date)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * For example, 125 gives "02:05". Hours are not wrapped at 24, so 1500 gives "25:00".
     */
    fun formatMinutes(i: Int): String {
        val hours = i / 60
        val rawMinutes = i % 60
        val formattedHours = if (hours < 10) "0$hours" else hours.toString()
        val formattedMinutes = if (rawMinutes < 10) "0$rawMinutes" else rawMinutes.toString()
        return "$formattedHours:$formattedMinutes"
    }
}
