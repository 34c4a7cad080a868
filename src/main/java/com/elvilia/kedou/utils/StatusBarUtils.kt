/*
 * Adjusts the status bar of an activity's window by OR-ing system UI flags onto the decor view,
 * which keeps any flags already set. It also reads the bar's height from the platform dimen
 * resource.
 */
package com.elvilia.kedou.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtils {
    /** 状态栏文字用深色 */
    fun setWindowStatusBarTitleColor(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /** 透明状态栏，内容延伸到状态栏下 */
    fun setWindowStatusTransparent(activity: Activity) {
        val window = activity.window
        // Translucent status must be cleared and bar-background drawing enabled, or the
        // statusBarColor set below has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                // LAYOUT_FULLSCREEN lets content extend under the bar; LAYOUT_STABLE keeps the
                // insets steady when bars show or hide.
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when no such resource exists, so the height then falls back to 0
        // pixels.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
