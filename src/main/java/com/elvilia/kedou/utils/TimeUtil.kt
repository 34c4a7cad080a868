/*
 * Formats a millisecond timestamp string as a date in the default time zone; non-numeric input
 * makes toLong throw NumberFormatException.
 */
package com.elvilia.kedou.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {
    /** 毫秒时间戳 -> yyyy-MM-dd */
    fun getYearTime(time: String): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(time.toLong()))
}
