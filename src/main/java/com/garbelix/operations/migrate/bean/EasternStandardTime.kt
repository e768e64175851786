/*
 * Holds one instant in three matching forms, read at a fixed UTC-5 offset: seconds since the
 * epoch, a Date and a text form. Each init method fills all three together on success, and the
 * setters are private, so the forms change only as a set. String input is tried with seconds
 * first, then without. Every init method writes the text form in the with-seconds pattern, so an
 * input without seconds is stored with ":00" added.
 */
package com.garbelix.operations.migrate.bean

import com.garbelix.operations.migrate.utils.Log
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class EasternStandardTime : Serializable {
    var timestamp: Long? = null
        private set
    var dateValue: Date? = null
        private set
    var stringValue: String? = null
        private set

    companion object {
        var TAG = "EasternStandardTime"
            private set

        var FORMAT_WITH_SECOND = "yyyy-MM-dd HH:mm:ss"
            private set
        var FORMAT_WITHOUT_SECOND = "yyyy-MM-dd HH:mm"
            private set
        val DATE_FORMAT_WITH_SECOND = SimpleDateFormat(
            FORMAT_WITH_SECOND,
            Locale.US
        )
        val DATE_FORMAT_WITHOUT_SECOND = SimpleDateFormat(
            FORMAT_WITHOUT_SECOND,
            Locale.US
        )

        init {
            // A fixed GMT-5:00 zone rather than a regional one, so no daylight-saving shift
            // applies; parsing and formatting share this offset.
            DATE_FORMAT_WITH_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
            DATE_FORMAT_WITHOUT_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
        }
    }

    private fun generatorDate(dateStr: String): Date? {
        var date: Date? = null
        try {
            date = DATE_FORMAT_WITH_SECOND.parse(dateStr)
        } catch (e: ParseException) {
            try {
                // Reached when the seconds pattern fails, e.g. text ending at minutes; a second
                // failure returns null, and initFromString then leaves its fields unchanged.
                date = DATE_FORMAT_WITHOUT_SECOND.parse(dateStr)
            } catch (e: ParseException) {
                Log.e(TAG, "Please checking date format is $FORMAT_WITH_SECOND or $FORMAT_WITHOUT_SECOND.", e)
                return null
            }
        }
        return date
    }

    /**
     * Integer division drops milliseconds: a Date at 1999 ms gives 1.
     */
    private fun Date.getTimestampOfSecond() = this.time / 1000

    fun initFromString(dateStr: String) {
        generatorDate(dateStr)?.let {
            timestamp = it.getTimestampOfSecond()
            dateValue = it
            stringValue = DATE_FORMAT_WITH_SECOND.format(it)
        }
    }

    fun initWithTimestampOfSecond(timestamp: Long) {
        this.timestamp = timestamp
        // The reverse of getTimestampOfSecond: 5 seconds becomes a Date at 5000 ms.
        val date = Date(timestamp.times(1000))
        dateValue = date
        stringValue = DATE_FORMAT_WITH_SECOND.format(date)
    }

    /**
     * An invalid pattern or unparseable text is logged, not thrown, and earlier field values stay
     * in place.
     */
    fun initFromString(dateStr: String, dateFormatStr: String) {
        try {
            // A custom pattern is parsed at the same fixed offset above that stringValue is
            // formatted at.
            SimpleDateFormat(dateFormatStr, Locale.US).apply { timeZone = DATE_FORMAT_WITH_SECOND.timeZone }.parse(dateStr)?.let {
                timestamp = it.getTimestampOfSecond()
                dateValue = it
                stringValue = DATE_FORMAT_WITH_SECOND.format(it)
            } ?: Log.e(TAG, "Please checking date format is $dateFormatStr.format is valid.")
        } catch (e: ParseException) {
            Log.e(TAG, "Please checking date format is $dateFormatStr.", e)
        } catch (e: Exception) {
            Log.e(TAG, "Please checking $dateFormatStr is valid.", e)
        }
    }

    override fun toString(): String {
        return "EasternStandardTime(timestamp=$timestamp, dateValue=$dateValue, stringValue=$stringValue)"
    }

}
