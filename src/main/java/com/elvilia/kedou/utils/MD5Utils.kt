/*
 * Copies signing parameters into a TreeMap, so iteration follows ascending key order.
 */
package com.elvilia.kedou.utils

import java.util.TreeMap

object MD5Utils {
    /** 签名参数按键名排序 */
    fun sortMap(map: Map<String, String>): Map<String, String> = TreeMap(map)
}
