/*
 * toast ignores its receiver and always uses the application context with a short duration. The
 * @JvmName variants give Java callers the same calls under distinct names.
 */
package com.elvilia.kedou.utils

import android.widget.Toast
import com.elvilia.kedou.base.BaseApplication

/** 在 Activity、Fragment、Service 里直接 toast(msg) */
fun Any.toast(msg: String) {
    Toast.makeText(BaseApplication.mContext, msg, Toast.LENGTH_SHORT).show()
}

/** toast(context 或 fragment, msg) */
@JvmName("toastOn")
fun toast(owner: Any, msg: String) = owner.toast(msg)

/**
 * True only for a non-null string with at least one character.
 */
fun String?.isNotNull() = !isNullOrEmpty()

@JvmName("isNotNullOf")
fun isNotNull(s: String?) = s.isNotNull()
