/*
 * Returns MMKV's default instance; the getter calls defaultMMKV on each access, so MMKV has to be
 * initialized before first use.
 */
package com.elvilia.kedou.utils

import com.tencent.mmkv.MMKV

object MyMMKV {
    val mmkv: MMKV get() = MMKV.defaultMMKV()
}
