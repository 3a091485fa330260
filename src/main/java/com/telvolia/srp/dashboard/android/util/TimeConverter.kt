/*
 * Converts between three time text forms: UTC stamps like "yyyy-MM-dd'T'HH:mm:ss'Z'", display
 * strings like "MMM dd, yyyy__hh:mm a", and plain dates. The display builders (getStartOfDay,
 * getEndOfDay, getStartOf7Day, getEndOf7Day, getDefaultDate, getDefaultTime) all take their locale
 * from getLocaleTime. strToUTCTime parses display strings with that same locale, so a string built
 * by one of those builders parses back only while the language stays the same. The UTC readers log
 * and return null on bad input, while strToUTCTime lets parse errors propagate.
 */
package com.telvolia.srp.dashboard.android.util

import android.util.Log
import com.telvolia.srp.dashboard.android.MyApp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimeConverter {
    companion object {
        private const val TAG = "TimeConverter"
        private const val DEBUG = false

        /**
         * Picks the locale that decides month-name and AM/PM text in every display format here;
         * any language other than "zh_tw" or "zh_cn", including null, falls back to English.
         */
        fun getLocaleTime(language: String? = MyApp.DEFAULT_LANG): Locale {
            return when (language) {
                "zh_tw" -> Locale.TAIWAN
                "zh_cn" -> Locale.CHINA
                else -> Locale.ENGLISH
            }
        }

        /**
         * Reads a UTC stamp and prints its clock time in the device's zone, for example
         * "13:30:00Z" on a UTC+8 device gives "21:30".
         */
        fun utcDateToTime(time: String?): String? {
            if (time == null) return null
            var out: String? = null
            try {
                val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
                utc.timeZone = TimeZone.getTimeZone("UTC")
                val cal = utc.parse(time)
                val target = SimpleDateFormat("HH:mm", Locale.getDefault()).format(cal ?: "")
                out = target
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, Unit.toString())
            } finally {
                // Returning from finally makes any exception, including a failed parse, end with
                // null instead of escaping.
                return out
            }
        }

        /**
         * Same parse as utcDateToTime, but prints the local calendar date in "yyyy/MM/dd" form.
         */
        fun utcDateToDate(time: String?): String? {
            if (time == null) return null
            var out: String? = null
            try {
                val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
                utc.timeZone = TimeZone.getTimeZone("UTC")
                val cal = utc.parse(time)
                val target = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(cal ?: "")
                out = target
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, Unit.toString())
            } finally {
                return out
            }
        }

        fun strToDate(time: String?): Date? {
            if (time == null) return null

            // A slash selects the "yyyy/MM/dd" form that utcDateToDate produces; anything else is
            // read as the "yyyy-MM-dd" form that currentDate produces. The result is midnight in
            // UTC.
            val format: String = if (time.contains("/")) "yyyy/MM/dd" else "yyyy-MM-dd"
            var out: Date? = null
            try {
                val target = SimpleDateFormat(format, Locale.getDefault())
                target.timeZone = TimeZone.getTimeZone("UTC")
                out = target.parse(time)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, Unit.toString())
            } finally {
                return out
            }
        }

        /**
         * Uses the device's zone and default locale, not getLocaleTime.
         */
        fun currentDate(): String {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val cal = Calendar.getInstance()
            return format.format(cal.time)
        }

        /**
         * Moves by days first, then zeroes the clock, so days = -7 gives midnight seven days back,
         * shown as "12:00 AM". Milliseconds are not cleared, but the format has no seconds anyway.
         */
        fun getStartOfDay(days: Int = 0): String {
            val formatter = SimpleDateFormat("MMM dd, yyyy__hh:mm a", getLocaleTime())
            val cal = Calendar.getInstance()
            if (days != 0) {
                cal.add(Calendar.DAY_OF_MONTH, days)
            }

            cal.set(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0
            )
            return formatter.format(cal.time)
        }

        /**
         * Keeps today's date and sets 23:59:59, which prints as "11:59 PM".
         */
        fun getEndOfDay(): String {
            val formatter = SimpleDateFormat("MMM dd, yyyy__hh:mm a", getLocaleTime())
            val cal = Calendar.getInstance()
            cal.set(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                23,
                59,
                59
            )
            return formatter.format(cal.time)
        }

        /**
         * The set call writes back the same fields it reads, so the result is the current moment
         * moved by days, with the time of day kept.
         */
        fun getStartOf7Day(days: Int = 0): String {
            val formatter = SimpleDateFormat("MMM dd, yyyy__hh:mm a", getLocaleTime())
            val cal = Calendar.getInstance()
            if (days != 0) {
                cal.add(Calendar.DAY_OF_MONTH, days)
            }
            cal.set(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND)
            )
            return formatter.format(cal.time)
        }

        /**
         * Has no day offset, so the result is simply the current moment in display form.
         */
        fun getEndOf7Day(): String {
            val formatter = SimpleDateFormat("MMM dd, yyyy__hh:mm a", getLocaleTime())
            val cal = Calendar.getInstance()
            cal.set(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND)
            )
            return formatter.format(cal.time)
        }

        /**
         * Returns the given text unchanged unless it is null or empty; only then does it fill in
         * today's date.
         */
        fun getDefaultDate(date: String?): String {
            val formatter = SimpleDateFormat("MMM dd, yyyy", getLocaleTime())
            var target = date
            if (target == null || target.isEmpty()) {
                val cal = Calendar.getInstance()
                target = formatter.format(cal.time)
            }
            return target
        }

        /**
         * Returns the given text unchanged unless it is null or empty; only then does it fill in
         * the current time.
         */
        fun getDefaultTime(time: String?): String {
            val formatter = SimpleDateFormat("hh:mm a", getLocaleTime())
            var target = time
            if (target == null || target.isEmpty()) {
                val cal = Calendar.getInstance()
                target = formatter.format(cal.time)
            }
            return target
        }

        private fun currentUTCTime(): String {
            // The 'Z' is literal text, so the format prints in the UTC zone.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", getLocaleTime())
            format.timeZone = TimeZone.getTimeZone("UTC")
            val cal = Calendar.getInstance()
            return format.format(cal.time)
        }

        /**
         * A negative days value moves the UTC stamp into the past.
         */
        private fun beforeUTCTime(days: Int): String {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", getLocaleTime())
            format.timeZone = TimeZone.getTimeZone("UTC")
            val cal = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_MONTH, days)
            return format.format(cal.time)
        }

        /**
         * The two keywords give fixed instants; "now/d" yields the current moment, not midnight.
         * Any other text must be a display string: "09:30 PM" on a UTC+8 device becomes
         * "13:30:00Z".
         */
        fun strToUTCTime(time: String): String {
            return when (time) {
                "now-7d" -> beforeUTCTime(-7)
                "now/d" -> currentUTCTime()
                else -> {
                    // Date and time parts are joined by "__" in the display format
                    val timeStr = time.replace("__", " ")
                    val originFormat = SimpleDateFormat("MMM dd, yyyy hh:mm a", getLocaleTime())
                    val targetFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", getLocaleTime())
                    // A string that doesn't match the display pattern throws ParseException here,
                    // because this method has no catch.
                    val cal = originFormat.parse(timeStr)
                    // The chosen time is read in the device's zone and written in UTC.
                    targetFormat.timeZone = TimeZone.getTimeZone("UTC")
                    return targetFormat.format(cal?.time)
                }
            }
        }
    }
}
