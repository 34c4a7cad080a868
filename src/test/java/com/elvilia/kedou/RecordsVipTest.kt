/*
 * Robolectric tests drive the recording list, the member popup and VipActivity against an HTTP
 * backend, then check both the screens and what the backend recorded. api and upload call the
 * backend over OkHttp, outside the app, to sign in, add recordings and read server state. login
 * stores the token in SaveUtil.token, which both upload and the app read, so each test calls login
 * first. shown searches every window, because menus, dialogs and sheets are separate windows, and
 * rows forces the RecyclerView to lay out before it is read. idle2s advances main-looper time in
 * two-second steps, and pull runs it around each refresh gesture.
 */
package com.elvilia.kedou

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvilia.kedou.ui.activity.HomeActivity
import com.elvilia.kedou.ui.activity.LoginActivity
import com.elvilia.kedou.ui.activity.VideoListActivity
import com.elvilia.kedou.ui.activity.VipActivity
import com.elvilia.kedou.ui.activity.VipAgreementActivity
import com.elvilia.kedou.ui.activity.home.Home3Fragment
import com.elvilia.kedou.utils.SaveUtil
import com.mumu.dialog.MMLoading
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/**
 * Tests expect an empty backend at the start: orders are indexed from 0, rows are counted exactly,
 * and the first upload is expected at files/1.mp4.
 */
class RecordsVipTest : AppTest() {
    private val http = OkHttpClient()

    /**
     * Posts json to a route under baseUrl()/api/ and parses the whole reply as one JSON object; a
     * missing body throws at body!!, and a reply that is not an object throws JSONException.
     */
    private fun api(name: String, json: String) = JSONObject(http.newCall(Request.Builder().url(backend.baseUrl() + "api/" + name)
        .post(json.toRequestBody("application/json".toMediaType())).build()).execute().body!!.string())

    /**
     * SMS sign-in outside the app: the msg_id from requestValidation and the code read by
     * backend.lastCode are traded for a token, and getString throws if either key is absent.
     */
    private fun login(mobile: String = "13800000001") {
        val id = api("requestValidation", """{"mobile":"$mobile"}""").getString("msg_id")
        SaveUtil.token = api("requestLoginValidation", """{"mobile":"$mobile","code":"${backend.lastCode(mobile)}","msg_id":"$id"}""").getString("token")
    }

    /** A recording of [seconds] (an MP4 "mvhd" box) sent through the backend's upload route. */
    private fun upload(title: String, seconds: Int = 42): ByteArray {
        // A version-0 mvhd box: size 48, the type, four zero bytes of version and flags, eight
        // zero bytes of times, timescale 1000 and duration seconds × 1000, followed by 20 zero
        // bytes. Duration over timescale gives 42000 / 1000 = 42 s, shown as 00:42, and 48 bytes
        // round to the first test's "0.0M".
        val mp4 = ByteBuffer.allocate(48).putInt(48).put("mvhd".toByteArray()).putInt(0).putLong(0).putInt(1000).putInt(seconds * 1000).array()
        // The list is expected to show the title without ".mp4", and the token!! throws unless
        // login ran first.
        http.newCall(Request.Builder().url(backend.baseUrl() + "api/requestUploadVideo").post(MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", SaveUtil.token!!).addFormDataPart("file", "$title.mp4", mp4.toRequestBody()).build()).build()).execute().close()
        return mp4
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, and returning the controller
     * lets a test pause and resume the activity later.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup()
    private fun Activity.home3() = (this as HomeActivity).supportFragmentManager.fragments.filterIsInstance<Home3Fragment>().single()
    private fun Home3Fragment.v(id: Int): View = requireView().findViewById(id)
    private fun View.t(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.t(id: Int) = findViewById<TextView>(id).text.toString()

    /** The shown view [id] in any window (activity, popup, dialog, floating window), newest window first. */
    @Suppress("UNCHECKED_CAST")
    private fun shown(id: Int): View? {
        // WindowManagerGlobal is hidden, so it is reached by reflection. getInstance is static,
        // hence invoke(null), and the private mViews list holds the root view of each window added
        // in the process, popups and dialogs included.
        val g = Class.forName("android.view.WindowManagerGlobal")
        val views = g.getDeclaredField("mViews").apply { isAccessible = true }.get(g.getMethod("getInstance").invoke(null)) as List<View>
        // isShown skips hidden windows and views under a GONE or INVISIBLE parent, so dismissed
        // dialogs are not found; null means no window shows the id.
        return views.asReversed().firstNotNullOfOrNull { w -> w.findViewById<View>(id)?.takeIf { it.isShown } }
    }
    /**
     * The !! turns a missing view into a test failure, and performClick returns true only when a
     * click listener ran.
     */
    private fun click(id: Int) = assertTrue(shown(id)!!.performClick())

    private fun rows(f: Home3Fragment): List<View> {
        val rv = f.v(R.id.rvRecord) as RecyclerView
        if (!rv.isShown) return emptyList()
        // A fixed 1080×1920 measure and layout makes the RecyclerView bind its rows now, and only
        // rows that fit that height become children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map(rv::getChildAt)
    }
    private fun titles(f: Home3Fragment) = rows(f).map { it.t(R.id.tvTitle) }
    private fun menu(f: Home3Fragment, title: String, item: Int) {
        // first throws NoSuchElementException when no row has the title; the item is then clicked
        // in whichever window shows it.
        rows(f).first { it.t(R.id.tvTitle) == title }.findViewById<View>(R.id.ivMore).performClick()
        click(item)
    }
    private fun idle2s() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    private fun pull(f: Home3Fragment, more: Boolean = false) {
        // The first idle lets earlier work settle, autoRefresh or autoLoadMore starts the refresh
        // as if pulled by hand, and the second idle runs the main-thread work it queued.
        idle2s(); (f.v(R.id.refreshLayout) as SmartRefreshLayout).apply { if (more) autoLoadMore() else autoRefresh() }; idle2s()
    }
    private fun loading() = ShadowDialog.getShownDialogs().any { it is MMLoading && it.isShowing }
    /**
     * The i-th order entry up to its first space, used as the order id; index 0 is the test's
     * first order.
     */
    private fun orderId(i: Int) = backend.orders()[i].substringBefore(' ')
    private fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    @Test
    fun recordsListRefreshPlayRenameDeleteAndMore() {
        login(); upload("早会")
        val home = home().get(); val f = home.home3()
        waitUntil("the list") { rows(f).size == 1 }
        // The regex drops the first " hh:mm " token, which is the time in tvCreateTime. For
        // example, "早会 <date> 09:30 00:42 0.0M" becomes "早会 <date> 00:42 0.0M", and because the
        // match consumes the space before 00:42, the duration stays.
        assertEquals("早会 ${SimpleDateFormat("yyyy-MM-dd").format(Date())} 00:42 0.0M",
            rows(f)[0].let { r -> listOf(R.id.tvTitle, R.id.tvCreateTime, R.id.tvTime, R.id.tvSize).joinToString(" ") { r.t(it) } }
                .replace(Regex(" \\d\\d:\\d\\d "), " "))
        upload("周报", 5); pull(f)
        waitUntil("pull-to-refresh") { titles(f) == listOf("周报", "早会") }
        upload("月报"); pull(f, more = true)
        waitUntil("load-more") { titles(f).size == 3 }
        // 早会 was the test's first upload, hence files/1.mp4 as the player's url.
        rows(f).first { it.t(R.id.tvTitle) == "早会" }.findViewById<View>(R.id.imageView).performClick()
        val play = nextStarted(home)
        assertEquals(PlayVideoActivity::class.java.name, play.component!!.className)
        assertEquals(backend.baseUrl() + "files/1.mp4", play.getStringExtra("url"))
        menu(f, "早会", R.id.tvRename)
        (shown(R.id.etContent) as EditText).setText("晨会"); click(R.id.tvConfirm)
        waitUntil("the new title") { titles(f) == listOf("月报", "周报", "晨会") }
        menu(f, "周报", R.id.tvDelete)
        waitUntil("the deletion") { titles(f) == listOf("月报", "晨会") }
        f.v(R.id.video_recovery).performClick()
        waitUntil("the recycle bin") { titles(f) == listOf("周报") }
        f.v(R.id.tvListMore).performClick()
        assertEquals(VideoListActivity::class.java.name, nextStarted(home).component!!.className)
    }

    @Test
    fun recycleBinMenuRestoresAndPurges() {
        login()
        val f = home().get().home3()
        waitUntil("no_more") { f.v(R.id.no_more).isShown }
        upload("早会"); upload("周报"); pull(f)
        waitUntil("the list") { rows(f).size == 2 }
        menu(f, "早会", R.id.tvDelete); waitUntil { rows(f).size == 1 }
        menu(f, "周报", R.id.tvDelete); waitUntil { f.v(R.id.no_more).isShown }
        f.v(R.id.video_recovery).performClick()
        waitUntil("the recycle bin") { rows(f).size == 2 }
        // Each title's row menu is opened and cancelled. Then the recycle bin's own ivMoreRecycle
        // menu offers tvRecover for 早会 and tvDeleteComplete for 周报, and each title must then leave
        // the bin.
        for ((title, item) in listOf("早会" to R.id.tvRecover, "周报" to R.id.tvDeleteComplete)) {
            menu(f, title, R.id.tvCancel)
            f.v(R.id.ivMoreRecycle).performClick(); click(item)
            waitUntil(title) { title !in titles(f) }
        }
        f.v(R.id.video).performClick()
        waitUntil("the videos") { titles(f) == listOf("早会") }
        // Asked directly with type "-1", the backend must return an empty list once 早会 is
        // recovered and 周报 purged.
        assertEquals(0, api("requestVideoListByToken", """{"token":"${SaveUtil.token}","type":"-1"}""").getJSONArray("data").length())
    }

    @Test
    fun savingIsForMembersOnly() {
        login(); val mp4 = upload("早会")
        val c = home(); val f = c.get().home3()
        waitUntil("the list") { rows(f).size == 1 }
        menu(f, "早会", R.id.tvSave)
        assertTrue(shown(R.id.member_back) != null)
        val vip = launch(VipActivity::class.java)
        vip.findViewById<View>(R.id.btn_purchase).performClick()
        waitUntil("an order") { backend.orders().size == 1 }
        // markPaid settles the order on the backend, outside the app. The pause and resume give
        // the fragment a chance to re-read membership, after which its private isMember should
        // turn true.
        backend.markPaid(orderId(0))
        c.pause().resume()
        waitUntil("membership") { f.field<Boolean>("isMember") }
        menu(f, "早会", R.id.tvSave)
        // As a member, saving downloads into the public "Tools" directory and opens the file with
        // ACTION_VIEW; comparing canonical paths makes links and relative segments irrelevant.
        val open = nextStarted(c.get())
        assertEquals(Intent.ACTION_VIEW, open.action)
        val file = File(open.data!!.path!!)
        assertEquals(Environment.getExternalStoragePublicDirectory("Tools").canonicalFile, file.parentFile!!.canonicalFile)
        assertArrayEquals(mp4, file.readBytes())
    }

    @Test
    fun vipPopupShowsLevelsAndBuysTheChosenOneAgainAndAgain() {
        login(); upload("早会")
        val f = home().get().home3()
        waitUntil("the list") { rows(f).size == 1 }
        menu(f, "早会", R.id.tvSave)
        waitUntil("the levels") { (shown(R.id.price3_time) as TextView).text == "365天" }
        assertEquals("30元 40元 50元 30天 90天", listOf(R.id.price1_price, R.id.price2_price, R.id.price3_price, R.id.price1_time, R.id.price2_time)
            .joinToString(" ") { (shown(it) as TextView).text })
        // The second level is picked once, and each of the two purchases must create a new unpaid
        // alipay order for level 11, so the choice holds across purchases.
        click(R.id.lin_price2)
        for (n in 1..2) {
            click(R.id.btn_purchase)
            waitUntil("order $n") { backend.orders().size == n && !loading() }
            assertTrue(backend.orders()[n - 1].endsWith(" alipay 11 unpaid"))
        }
        // One resultStatus=6001 log entry is expected per purchase, so two in all.
        waitUntil("the Alipay answer") { ShadowLog.getLogsForTag("CtAccountJsBridge").count { "resultStatus=6001" in it.msg } == 2 }
    }

    @Test
    fun popupLevelsFallBackToDefaultsWithoutTheList() {
        login(); upload("早会"); backend.channel(1, 3, "sxy")
        val base = System.getProperty("kedou.api.base")
        // ServerSocket(0) picks a free port and use closes it, so nothing listens there and the
        // requests the app makes while starting get no answer from the backend.
        System.setProperty("kedou.api.base", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        val home = home().get(); val f = home.home3()
        idle2s()
        System.setProperty("kedou.api.base", base); pull(f)
        waitUntil("the list") { rows(f).size == 1 }
        menu(f, "早会", R.id.tvSave)
        // The fallback third level still costs 50元 and orders level 12; under the sxy channel,
        // Alipay opens the browser at pay/<order id>.
        click(R.id.lin_price3); click(R.id.btn_purchase)
        waitUntil("the payment sheet") { shown(R.id.op_button) != null }
        assertEquals("微信：50元", (shown(R.id.op_button) as TextView).text)
        (shown(R.id.op_RadioGroup) as RadioGroup).check(R.id.op_aliPay); click(R.id.op_button)
        val browser = nextStarted(home).dataString
        assertEquals(backend.baseUrl() + "pay/" + orderId(0), browser)
        assertTrue(backend.orders()[0].endsWith(" sxy 12 unpaid"))
    }

    @Test
    fun vipActivityShowsOffersAndPaysThroughWeChatOrBrowser() {
        login(); backend.channel(1, 3, "sxy")
        val vip = launch(VipActivity::class.java)
        waitUntil("the offers") { vip.t(R.id.tvPrice3) == "￥50" && vip.t(R.id.toolbar_vip) == "开通VIP会员" }
        assertEquals("立省30.0元 90天 ￥80 残忍离开", listOf(R.id.tvContent1, R.id.tvRemark2, R.id.original2, R.id.tv_walk).joinToString(" ") { vip.t(it) })
        assertEquals(3, vip.findViewById<RecyclerView>(R.id.rvRemark).adapter!!.itemCount)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.rvPrice, R.id.lvChoice).map { vip.findViewById<View>(it).visibility })
        vip.findViewById<View>(R.id.lin_price2).performClick()
        for (radio in listOf(R.id.op_weChat_payment, R.id.op_aliPay)) {
            vip.findViewById<View>(R.id.btn_purchase).performClick()
            waitUntil("the payment sheet") { shown(R.id.op_button) != null && !loading() }
            (shown(R.id.op_RadioGroup) as RadioGroup).check(radio); click(R.id.op_button)
        }
        val browser = nextStarted(vip).dataString
        val url = { i: Int -> backend.baseUrl() + "pay/" + orderId(i) }
        assertEquals(url(1), browser)
        assertEquals(listOf(true, true), backend.orders().map { it.endsWith(" sxy 11 unpaid") })
        // Base64.DEFAULT ends its output with a line break, so the check matches only that exact
        // encoding of the first order's pay URL.
        val payUrl = Base64.encodeToString(url(0).toByteArray(), Base64.DEFAULT)
        assertTrue(ShadowLog.getLogsForTag("IWXAPI").single { it.msg.startsWith("sendReq") }.msg.contains("payUrl=$payUrl"))
    }

    @Test
    fun payStatusAndPayTypePickTheRoute() {
        login()
        val vip = launch(VipActivity::class.java)
        waitUntil("the offers") { vip.t(R.id.tvPrice1) == "￥30" }
        fun buy(status: String?) { backend.channel(1, 3, status); vip.findViewById<View>(R.id.btn_purchase).performClick() }
        buy("sand")
        waitUntil("Sandpay's cashier") { ShadowLog.getLogsForTag("PayUtil").isNotEmpty() }
        assertNull(shown(R.id.op_button))
        assertTrue(ShadowLog.getLogsForTag("PayUtil")[0].msg.contains("\"mer_order_no\":\"${orderId(0)}\""))
        // The signed string logged under "test" ends with a masked key, and the names before it
        // must already be ascending; for example, "a=1&b=2&key=***" gives [a, b], which sorting
        // leaves unchanged.
        val keys = ShadowLog.getLogsForTag("test").map { it.msg }.single { it.endsWith("&key=***") }.split('&').map { it.substringBefore('=') }
        assertEquals(keys.dropLast(1).sorted(), keys.dropLast(1))
        val merKey = JSONObject(ShadowLog.getLogsForTag("PayUtil")[0].msg.substringAfter(": ")).getString("mer_key")
        assertTrue(ShadowLog.getLogsForTag("test").none { merKey in it.msg }) // the merchant key stays out of the app's log
        buy("reapal")
        waitUntil("the payment sheet") { shown(R.id.op_button) != null }
        click(R.id.op_button)
        val browser = nextStarted(vip).dataString
        assertEquals(backend.baseUrl() + "pay/" + orderId(1), browser)
        // "false" and null must both refuse the sale with a toast, and reset makes the latest
        // toast come from this round.
        for (status in listOf("false", null)) {
            ShadowToast.reset(); buy(status)
            waitUntil("no sale ($status)") { ShadowToast.getTextOfLatestToast() == "暂停会员充值业务！" && !loading() }
        }
        assertEquals(listOf("sand", "reapal"), backend.orders().map { it.split(' ')[1] })
    }

    @Test
    fun payResultsShowWhatTheCashierSaid() {
        login()
        val vip = launch(VipActivity::class.java); val f = home().get().home3()
        // mapOf keeps insertion order and allows a null key; an unknown result and a missing one
        // both expect "支付异常".
        val tips = mapOf("success" to "支付成功", "fail" to "支付失败", "cancel" to "用户取消支付", "busy" to "支付异常", null to "支付异常")
        for ((result, tip) in tips) {
            val data = Intent().putExtra("pay_result", result)
            // Request code 10 is delivered straight to VipActivity and then to the fragment, and
            // each must show an alert with the matching message.
            shadowOf(vip).callOnActivityResult(10, Activity.RESULT_OK, data)
            assertEquals(tip, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            f.onActivityResult(10, Activity.RESULT_OK, data)
            assertEquals(tip, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        }
    }

    @Test
    fun vipActivityRoutesFromLoginAsWritten() {
        login()
        val fromLogin = Intent(RuntimeEnvironment.getApplication(), VipActivity::class.java).putExtra("login", "login")
        var vip = launch(VipActivity::class.java, fromLogin)
        // Leaving with tv_walk goes to HomeActivity and sets is_tourist to "1" on the backend.
        vip.findViewById<View>(R.id.tv_walk).performClick()
        assertEquals(HomeActivity::class.java.name, nextStarted(vip).component!!.className)
        assertEquals("1", api("requestUser", """{"token":"${SaveUtil.token}"}""").getJSONObject("data").getString("is_tourist"))
        vip = launch(VipActivity::class.java, fromLogin)
        vip.findViewById<View>(R.id.toolbar_left_image_back).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(vip).nextStartedActivity.component!!.className)
        assertTrue(vip.isFinishing && SaveUtil.token == null)
        login()
        vip = launch(VipActivity::class.java)
        vip.findViewById<View>(R.id.vip_agreement).performClick()
        assertEquals(VipAgreementActivity::class.java.name, shadowOf(vip).nextStartedActivity.component!!.className)
        vip.findViewById<View>(R.id.btn_purchase).performClick()
        waitUntil("an order") { backend.orders().size == 1 }
        // Once the order is paid, opening VipActivity from login goes straight to HomeActivity
        // without a tap.
        backend.markPaid(orderId(0))
        vip = launch(VipActivity::class.java, fromLogin)
        assertEquals(HomeActivity::class.java.name, nextStarted(vip).component!!.className)
    }
}
