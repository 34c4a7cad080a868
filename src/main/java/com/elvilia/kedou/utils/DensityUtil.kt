/*
 * Converts dp to pixels by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 + 0.5, so
 * 5. Also reports multi-window mode.
 */
package com.elvilia.kedou.utils

import android.app.Activity
import android.content.Context

object DensityUtil {
    fun dip2px(context: Context, dpValue: Int): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

    /** 分屏/小窗模式 */
    fun isSmallWindow(activity: Activity) = activity.isInMultiWindowMode
}
