/*
 * Builder-style wrapper: with only stores the activity, and init applies the transparent status
 * bar first and then the dark-text flag, both from StatusBarUtils.
 */
package com.elvilia.kedou.utils

import android.app.Activity

/** 沉浸式状态栏：StatusBarUtil2.with(activity).init() */
class StatusBarUtil2 private constructor(private val activity: Activity) {
    fun init() {
        StatusBarUtils.setWindowStatusTransparent(activity)
        StatusBarUtils.setWindowStatusBarTitleColor(activity)
    }

    companion object {
        fun with(activity: Activity) = StatusBarUtil2(activity)
    }
}
