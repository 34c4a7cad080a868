package com.elvilia.kedou.utils

object BooleanUtil {
    fun isPhone(phone: String) = Regex("^1[3-9]\\d{9}$").matches(phone)
}
