/*
 * Reads the link color from BaseApplication.mContext on every draw, so that context must be set
 * before any text using this span is rendered.
 */
package com.elvilia.kedou.utils

import android.text.TextPaint
import android.text.style.ClickableSpan
import androidx.core.content.ContextCompat
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseApplication

/** 协议链接文字：蓝色、无下划线，点击由子类处理 */
abstract class MyClickText : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(BaseApplication.mContext, R.color.bt_color)
        ds.isUnderlineText = false
    }
}
