/*
 * Formats epoch timestamps as date-time text in the default time zone. The seconds form multiplies
 * by 1000L, so even Int.MAX_VALUE stays in range.
 */
package com.elvilia.kedou.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /** 毫秒时间戳 -> yyyy-MM-dd HH:mm */
    fun TimeYMDHM(time: String): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(time.toLong()))

    /** 秒时间戳 -> yyyy-MM-dd HH:mm */
    fun getCurrentTimeLong(time: Int): String = TimeYMDHM((time * 1000L).toString())
}
