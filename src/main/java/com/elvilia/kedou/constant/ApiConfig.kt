package com.elvilia.kedou.constant

/**
 * 接口地址：全部基于同一个服务器地址，可用系统属性 kedou.api.base 指向其他服务器（如本机）
 */
object ApiConfig {
    /**
     * Read on every access, so a later change to kedou.api.base affects every URL built after it.
     * The base must end with a slash, because the paths are appended to it directly.
     */
    private val base: String get() = System.getProperty("kedou.api.base", "https://app.example/")

    val requestValidation get() = base + "api/requestValidation"
    val requestLoginValidation get() = base + "api/requestLoginValidation"
    val requestChannel get() = base + "api/requestChannel"
    val requestUserDetail get() = base + "api/requestUserDetail"
    val requestUser get() = base + "api/requestUser"
    val requestUserEdit get() = base + "api/requestUserEdit"
    val requestTourist get() = base + "api/requestTourist"
    val requestService get() = base + "api/requestService"
    val requestVipList get() = base + "api/requestVipList"
    val requestVipSet get() = base + "api/requestVipSet"
    val requestConfig get() = base + "api/requestConfig"
    val requestPayType get() = base + "api/requestPayType"
    val requestOrder get() = base + "api/requestOrder"
    val requestPayItem get() = base + "api/requestPayItem"
    val requestUploadVideo get() = base + "api/requestUploadVideo"
    val requestVideoListByToken get() = base + "api/requestVideoListByToken"
    val requestPublishVideo get() = base + "api/requestPublishVideo"
    val requestRename get() = base + "api/requestRename"
    val requestDeleteVideo get() = base + "api/requestDeleteVideo"
    val requestDeleteComplete get() = base + "api/requestDeleteComplete"

    /**
     * A function rather than a property, but built from base the same way.
     */
    fun getRequestPublicVideo() = base + "api/requestPublicVideo"
}
