/*
 * Returns the app_name string from the application context, so the title follows the current
 * locale.
 */
package com.elvilia.kedou.utils

import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseApplication

object SettingUtil {
    /** 首页标题 */
    fun getDefaultPage(): String = BaseApplication.mContext.getString(R.string.app_name)
}
