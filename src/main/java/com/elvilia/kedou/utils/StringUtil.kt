/*
 * Parses with BigDecimal, so zeros are stripped without floating-point rounding. toPlainString
 * keeps "100" as "100" rather than the "1E+2" form that stripping produces.
 */
package com.elvilia.kedou.utils

object StringUtil {
    /** 金额去掉多余的 0："30.00" -> "30"，"29.90" -> "29.9"；不是数字时为 "0" */
    fun ifMoney(money: String): String =
        money.trim().toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: "0"
}
