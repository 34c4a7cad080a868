/*
 * Wraps the AndroidX permission calls. The check compares against PERMISSION_GRANTED, and a
 * request's result arrives later in the activity's onRequestPermissionsResult under requestCode.
 */
package com.elvilia.kedou.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {
    fun checkPhonePermission(activity: Activity, permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
}
