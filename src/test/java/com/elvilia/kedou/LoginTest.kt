/*
 * Runs the splash and login flows against the local BackendServer and asserts where each screen
 * navigates, what it toasts and what SaveUtil holds afterwards. Network answers arrive on OkHttp
 * threads and are posted to the main looper, so waitUntil and nextStarted poll until the result
 * shows. waitForLog watches the app's "test" log tag for a response line.
 */
package com.elvilia.kedou

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.ui.activity.HomeActivity
import com.elvilia.kedou.ui.activity.LoginActivity
import com.elvilia.kedou.ui.activity.SplashActivity
import com.elvilia.kedou.ui.activity.VipActivity
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.SaveUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class LoginTest : AppTest() {
    /**
     * Class names compared against the components of started intents.
     */
    private val home = HomeActivity::class.java.name
    private val vip = VipActivity::class.java.name

    private fun waitForLog(start: String) =
        waitUntil(start) { ShadowLog.getLogsForTag("test").any { it.msg.startsWith(start) } }

    /**
     * A refused login must leave no token, keep the activity open and start nothing.
     */
    private fun assertStaysOnLogin(login: LoginActivity) {
        assertNull(SaveUtil.getToken())
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun refusingPrivacyClosesTheApp() {
        val splash = launch(SplashActivity::class.java)
        // The privacy dialog is shown at launch; tvCancel refuses it.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvCancel).performClick()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(SaveUtil.`private`)
    }

    @Test
    fun savedTokenOpensVipForNewUsersElseHome() {
        // With privacy already accepted and a token saved, splash routes by the account's state.
        SaveUtil.`private` = true
        SaveUtil.setToken(token("13800000001"))
        // Each call launches a fresh splash and waits for the activity it starts after its HTTP
        // answer.
        fun route() = nextStarted(launch(SplashActivity::class.java))
        val first = route()
        // A fresh account goes to VipActivity, with the extra login set to "login".
        assertEquals(vip, first.component!!.className)
        assertEquals("login", first.getStringExtra("login"))
        // backend.channel changes what the server reports before the next launch; with each of the
        // settings below, splash goes home.
        backend.channel(1, 0, "alipay")
        assertEquals(home, route().component!!.className)
        backend.channel(-1, 3, "alipay")
        assertEquals(home, route().component!!.className)
        backend.channel(1, 3, "alipay")
        // Sends requestTourist with the saved token before the final routing check.
        call { OkHttpUtils.getInstance().postJson(ApiConfig.requestTourist, JSONObject().put("token", SaveUtil.getToken()).toString(), it) }
        assertEquals(home, route().component!!.className)
    }

    @Test
    fun smsCodeLogin() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.tvMsg).performClick()
        val phone = login.findViewById<EditText>(R.id.etPhone)
        val send = login.findViewById<TextView>(R.id.tvValidation)
        // A seven-digit number is rejected with a toast shown at once.
        phone.setText("1380000")
        send.performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        phone.setText("13800000002")
        send.performClick()
        // The label can change only after the request is answered, so the test polls for it.
        waitUntil("the countdown") { send.text.startsWith("重发(") }
        assertEquals("重发(60)", send.text.toString())
        // While the countdown runs, the button is not clickable, which blocks repeated sends.
        assertFalse(send.isClickable)
        // Advancing 60 seconds of looper time ends the countdown and restores the original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("获取验证码", send.text.toString())

        // The last code the server issued for this number.
        val code = backend.lastCode("13800000002")
        val etCode = login.findViewById<EditText>(R.id.etValidation)
        val go = login.findViewById<View>(R.id.tvValidationLogin)
        etCode.setText(code)
        go.performClick()
        // Even with the correct code, login is blocked until the agreement box is ticked.
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast())
        login.findViewById<View>(R.id.selectLayout).performClick()
        // The next code value, wrapping at a million and zero-padded (999999 becomes 000000), so
        // it always differs from the issued code.
        etCode.setText("%06d".format((code.toInt() + 1) % 1_000_000))
        go.performClick()
        // Waits for the app to log the server's answer before checking that nothing else happened.
        waitForLog("请求验证码登录 data")
        assertStaysOnLogin(login)
        etCode.setText(code)
        go.performClick()
        // The right code stores a token, opens VipActivity and finishes LoginActivity.
        assertEquals(vip, nextStarted(login).component!!.className)
        assertNotNull(SaveUtil.getToken())
        assertTrue(login.isFinishing)
    }

    @Test
    fun oneClickLoginIsRefused() {
        val login = launch(LoginActivity::class.java)
        val fast = login.findViewById<View>(R.id.tvPhoneFast)
        // The first tap, without the agreement ticked, only toasts.
        fast.performClick()
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast())
        login.findViewById<View>(R.id.selectLayout).performClick()
        fast.performClick()
        waitForLog("一键登录 data")
        // The logged answer carries status 0, and the screen must stay on login with no token.
        assertTrue(ShadowLog.getLogsForTag("test").any { it.msg.startsWith("一键登录 data") && "\"status\":0" in it.msg })
        assertStaysOnLogin(login)
    }
}
