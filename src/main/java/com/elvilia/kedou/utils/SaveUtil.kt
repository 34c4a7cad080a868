/*
 * Every property reads from and writes to MMKV on each access, under a fixed string key, and
 * returns a default when the key is missing. Each @JvmName renames a Kotlin accessor, for example
 * to token(). Without that rename, the accessor's JVM name would clash with the explicit getX/setX
 * function declared beside it, so Java sees both forms.
 */
package com.elvilia.kedou.utils

/**
 * 设置与登录信息，存于 MMKV；每项设置只存一份，属性与 get/set 两种写法读写的是同一个值
 */
object SaveUtil {
    /**
     * Resolved through MyMMKV each time, so this object caches nothing.
     */
    private val mmkv get() = MyMMKV.mmkv

    /**
     * False until a value is stored; LoginTest expects it to stay false after the privacy dialog
     * is refused.
     */
    var `private`: Boolean
        get() = mmkv.decodeBool("private", false)
        set(value) { mmkv.encode("private", value) }

    /**
     * Null when the key is absent; the tests treat a null token as logged out.
     */
    var token: String?
        @JvmName("token") get() = mmkv.decodeString("token", null)
        @JvmName("token") set(value) { mmkv.encode("token", value) }
    fun getToken() = token
    fun setToken(token: String?) { this.token = token }

    var audio: Boolean
        @JvmName("audio") get() = mmkv.decodeBool("audio", false)
        @JvmName("audio") set(value) { mmkv.encode("audio", value) }
    fun getAudio() = audio
    fun setAudio(audio: Boolean) { this.audio = audio }

    var camera: Boolean
        @JvmName("camera") get() = mmkv.decodeBool("camera", false)
        @JvmName("camera") set(value) { mmkv.encode("camera", value) }
    fun getCamera() = camera
    fun setCamera(camera: Boolean) { this.camera = camera }

    /**
     * Read-only in Kotlin; writes go through setShakeStop, which uses the same key.
     */
    val shakeStop: Boolean @JvmName("shakeStop") get() = mmkv.decodeBool("shakeStop", false)
    fun getShakeStop() = shakeStop
    fun setShakeStop(shakeStop: Boolean) { mmkv.encode("shakeStop", shakeStop) }

    val lockContinue: Boolean @JvmName("lockContinue") get() = mmkv.decodeBool("lockContinue", false)
    fun getLockContinue() = lockContinue
    fun setLockContinue(lockContinue: Boolean) { mmkv.encode("lockContinue", lockContinue) }

    /**
     * No property here, only a get/set function pair on the key floatWindow.
     */
    fun getFloatWindow() = mmkv.decodeBool("floatWindow", false)
    fun setFloatWindow(floatWindow: Boolean) { mmkv.encode("floatWindow", floatWindow) }

    /**
     * Reads 0 when nothing has been stored.
     */
    val delayTime: Int @JvmName("delayTime") get() = mmkv.decodeInt("delayTime", 0)
    fun setDelayTime(delayTime: Int) { mmkv.encode("delayTime", delayTime) }

    /** 帧数，默认（自动）60 帧 */
    val frames: Int @JvmName("frames") get() = mmkv.decodeInt("frames", 60)
    fun setFrames(frames: Int) { mmkv.encode("frames", frames) }

    /** 0 自动 1 横屏 2 竖屏 */
    val orientation: Int @JvmName("orientation") get() = mmkv.decodeInt("orientation", 0)
    fun setOrientation(orientation: Int) { mmkv.encode("orientation", orientation) }

    /** 0 自动 1 低画质 2 标准画质 3 高清画质 */
    val video: Int @JvmName("video") get() = mmkv.decodeInt("video", 0)
    /**
     * The value is stored as given; nothing here limits it to the listed range.
     */
    fun setVideo(video: Int) { mmkv.encode("video", video) }
}
