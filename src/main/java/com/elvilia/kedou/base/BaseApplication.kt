/*
 * Sets up process-wide state when the app starts. It stores the application context and screen
 * size in companion fields and swaps a bundled font into Typeface's MONOSPACE static field by
 * reflection. It then initializes MMKV storage, OkHttpFinal with a default configuration,
 * JVerification with a custom UI, a prelogin, and UMeng pre-init. Companion fields hold real
 * values only after onCreate has run.
 */
package com.elvilia.kedou.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.Log
import cn.finalteam.okhttpfinal.OkHttpFinal
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import java.lang.reflect.Field

class BaseApplication : Application() {

    companion object {
        lateinit var instance:Application
        var TAG =  javaClass.simpleName
        //新增字体类型参照添加
        private const val fontPathGlobal = "fonts/PingFang-Medium.ttf"
        private const val fontPathMedium = "fonts/PingFang-Medium.ttf"
        private const val fontPathRegular = "fonts/PingFang-SC-Regular.otf"
        private const val fontPathBold = "fonts/PingFang_Bold.ttf"
        lateinit var mContext: Context
        var screenW = 0
        var screenH = 0
    }

    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext
        mApp = this
        // Screen size in pixels is read once here and is not refreshed later, for example after a
        // rotation.
        screenW = resources.displayMetrics.widthPixels
        screenH = resources.displayMetrics.heightPixels
        // Only the MONOSPACE typeface is replaced, so text using other families keeps the system
        // font.
        replaceSystemDefaultFont(applicationContext, fontPathGlobal)

        //mmkv
        MMKV.initialize(this)

        // OkHttp配置
        val configBuilder = OkHttpFinalConfiguration.Builder()
        OkHttpFinal.getInstance().init(configBuilder.build())

        //极光认证
        val config = JVerifyUIConfig.Builder()
                .setPrivacyCheckboxSize(18)
                .build()
        // The custom UI config and debug mode are applied before init, and preLogin is issued
        // after it; both callbacks only log their code and result.
        JVerificationInterface.setCustomUIWithConfig(config)
        JVerificationInterface.setDebugMode(true)
        JVerificationInterface.init(this) { code, result -> Log.d("jiguang", "init [init] code = $code result = $result") }
        // The 5000 ms value is the prelogin timeout passed to the SDK.
        JVerificationInterface.preLogin(this, 5000) { code, content -> Log.d("jiguang", "preLogin code:$code   content:$content") }
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "channel" )

        }


    fun replaceSystemDefaultFont(context: Context, fontPath: String) {
        val typeface = Typeface.createFromAsset(context.assets, fontPath)
        replaceTypefaceField("MONOSPACE", typeface)
    }

    /**
     * Works on a static field, so set receives a null target; any failure, such as a missing field
     * or denied access, is printed and ignored, leaving Typeface unchanged.
     */
    private fun replaceTypefaceField(fieldName: String, value: Any) {
        try {
            val defaultField: Field = Typeface::class.java.getDeclaredField(fieldName)
            defaultField.isAccessible = true
            defaultField.set(null, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var sActivity: Activity? = null
    private var mApp: BaseApplication? = null
    private var mActivityCount = 0

    /**
     * Stays null until onCreate assigns mApp on this instance.
     */
    val appContext: Context?
        get() = mApp

    /**
     * Throws if read before onCreate has set mApp.
     */
    val appResources: Resources
        get() = mApp!!.resources

    val activity: Activity?
        get() = sActivity

}
