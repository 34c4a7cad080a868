package com.elvilia.kedou.utils

import android.content.Context
import android.content.pm.PackageManager
import com.elvilia.kedou.base.BaseApplication

object APKVersionCodeUtils {
    fun getAppName(context: Context): String? =
        context.applicationInfo.loadLabel(context.packageManager)?.toString()

    /** 渠道（UMENG_CHANNEL） */
    fun getFlavor(): String {
        val context = BaseApplication.mContext
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: ""
    }

    fun getVerName(context: Context?): String {
        context ?: return ""
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
