/*
 * Reads device identifiers: ANDROID_ID, the wlan0 hardware address, a pseudo UUID derived from
 * Build field lengths, and the first non-loopback IPv4 address. The two network lookups return
 * fixed fallback strings when nothing matches, and the ANDROID_ID lookup returns an empty string
 * when no context or value is available.
 */
package com.elvilia.kedou.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID

/** 支付用的终端信息 */
object MacUtil {
    /** 系统不再开放 IMEI，用 ANDROID_ID 代替 */
    @SuppressLint("HardwareIds")
    fun getIMEI(context: Context?): String =
        context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) } ?: ""

    fun getMac(context: Context?): String {
        // Only the interface named wlan0 is considered. Each byte is printed as two uppercase hex
        // digits joined by colons, so bytes 0x0A and 0xFF give 0A:FF. A missing interface or
        // address yields the fallback literal.
        val wlan = NetworkInterface.getNetworkInterfaces()?.toList()?.firstOrNull { it.name == "wlan0" }
        return wlan?.hardwareAddress?.joinToString(":") { "%02X".format(it) } ?: "02:00:00:00:00:00"
    }

    fun getSerialNumber(): String = Build.UNKNOWN

    fun getUniquePsuedoID(): String {
        // Appends the last digit of six Build string lengths to "35", giving 8 digits. For
        // example, a BOARD of length 12 contributes 2. Devices with equal length digits get the
        // same string.
        val dev = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.DEVICE.length % 10 +
                Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10
        // The two hash codes form the UUID's halves; because getSerialNumber is constant, only the
        // Build-derived digits vary the result.
        return UUID(dev.hashCode().toLong(), getSerialNumber().hashCode().toLong()).toString()
    }

    /**
     * Scans addresses across all interfaces in enumeration order and returns the first IPv4 one
     * that is not loopback.
     */
    fun getlocalIp(): String = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        .flatMap { it.inetAddresses.toList() }
        .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress ?: "127.0.0.1"
}
