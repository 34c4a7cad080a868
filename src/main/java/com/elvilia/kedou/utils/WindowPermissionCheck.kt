/*
 * Decides in order: a null activity gives false, API levels below 23 give true, and otherwise
 * Settings.canDrawOverlays decides.
 */
package com.elvilia.kedou.utils

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.FragmentActivity

object WindowPermissionCheck {
    /** 有悬浮窗权限时返回 true；否则打开系统的悬浮窗权限设置页并返回 false */
    fun checkPermission(activity: FragmentActivity?): Boolean {
        activity ?: return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) return true
        // The package URI opens the overlay settings page for this app. The user's choice is not
        // reported back, so callers have to check again later.
        activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
        return false
    }
}
