/*
 * Drives the profile tab, video management, public square, customer service, agreement pages and
 * formatting helpers against the local BackendServer. Helpers log in by calling the server
 * directly over HttpURLConnection and upload tiny MP4 headers through OkHttpUtils. Each test then
 * launches activities under Robolectric and polls with waitUntil and frames until asynchronous
 * answers and image loads show. @Config fixes the screen at 360×800 dp so every layout gets the
 * same size.
 */
package com.elvilia.kedou

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.jzvd.JzvdStd
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.elvilia.kedou.bean.PublicVideoResponse
import com.bumptech.glide.request.Request
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.ui.activity.*
import com.elvilia.kedou.ui.activity.home.Home1Fragment
import com.elvilia.kedou.ui.activity.home.Home2Fragment
import com.elvilia.kedou.ui.activity.home.Home4Fragment
import com.elvilia.kedou.ui.adapter.MaterialStaggeredAdapter
import com.elvilia.kedou.utils.DateUtil
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.SaveUtil
import com.elvilia.kedou.utils.StringUtil
import com.elvilia.kedou.utils.TimeUtil
import com.youth.banner.Banner
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.nio.ByteBuffer
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.TimeZone

@Config(qualifiers = "w360dp-h800dp")
class MeTest : AppTest() {
    /**
     * Blocking request outside the app's client: a body makes the connection a POST through
     * doOutput, and without one it is a plain GET.
     */
    private fun call(path: String, body: JSONObject? = null): JSONObject {
        val c = URL(backend.baseUrl() + "api/" + path).openConnection() as HttpURLConnection
        body?.let { c.doOutput = true; c.outputStream.use { o -> o.write(it.toString().toByteArray()) } }
        // A non-2xx answer makes inputStream throw IOException, which fails the test at once.
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /**
     * Logs in like the SMS flow: request a code, read it from the backend, exchange mobile, code
     * and msg_id for a token, then store it in SaveUtil.
     */
    private fun login(mobile: String = "13800000001"): String {
        val msgId = call("requestValidation?mobile=$mobile").getString("msg_id")
        val token = call("requestLoginValidation", JSONObject().put("mobile", mobile)
            .put("code", backend.lastCode(mobile)).put("msg_id", msgId)).getString("token")
        SaveUtil.setToken(token)
        return token
    }

    /** Uploads a recording of [seconds] (an MP4 "mvhd" box) through the app's OkHttpUtils. */
    private fun upload(name: String, seconds: Int) {
        val f = File(RuntimeEnvironment.getApplication().cacheDir, "$name.mp4")
        // Builds a 40-byte box: size 40, type mvhd, zero version and flags, two zeroed time
        // fields, timescale 1000, and duration seconds × 1000. For example, 75 seconds gives
        // 75000, which the list later shows as 1:15.
        f.writeBytes(ByteBuffer.allocate(40).putInt(40).put("mvhd".toByteArray()).putInt(0).putLong(0)
            .putInt(1000).putInt(seconds * 1000).array())
        var answer: String? = null
        // With null params, only the token from SaveUtil and the file part are sent.
        OkHttpUtils.getInstance().uploadFile(ApiConfig.requestUploadVideo, null, f, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) { answer = data.optString("result") }
            override fun onError(meg: String?) { answer = meg }
        })
        waitUntil("upload") { answer != null }
        // The result text the server returns for an accepted upload.
        assertEquals("上传成功", answer)
    }

    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * single() fails if the home tab's fragment manager holds zero or several Home4Fragment
     * instances.
     */
    private fun me(home: HomeActivity) = home.supportFragmentManager.fragments.filterIsInstance<Home4Fragment>().single().requireView()
    /**
     * Clicks the positive button of the latest AlertDialog, runs what that posted, and returns the
     * dialog's message for the caller to compare.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).run {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(this).message.toString()
    }

    @Test
    fun meShowsUserRenamesAndOpensRows() {
        login()
        val home = launch(HomeActivity::class.java)
        home.findViewById<View>(R.id.tab_mine).performClick()
        val me = me(home)
        // User detail arrives over HTTP, so the nickname line is polled.
        waitUntil("user detail") { me.text(R.id.tvName) == "昵称：用户0001" }
        val head = me.findViewById<View>(R.id.head_view)
        // Waits until the Glide request stored on the avatar view's target tag reports complete.
        waitUntil("avatar") { (head.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as? Request)?.isComplete == true }
        assertEquals(listOf("ID：10001", "升级VIP，享受更多专属特权", "版本1.0"), listOf(R.id.tvID, R.id.tvTime, R.id.edition).map { me.text(it) })
        // Opens the rename dialog, types the new nickname and confirms; the header must then show
        // the server's answer.
        me.click(R.id.tvName_layout)
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.etContent).setText("小蝌蚪")
            findViewById<View>(R.id.tvConfirm).performClick()
        }
        waitUntil("rename") { me.text(R.id.tvName) == "昵称：小蝌蚪" }
        frames()
        val rows = me.findViewById<RecyclerView>(R.id.rvMine)
        // Taps rows 0 to 4 and records each started activity; nextStartedActivity also removes it,
        // so the next tap is read fresh.
        val opened = (0..4).map {
            rows.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
            next(home).component!!.className
        }
        assertEquals(listOf(VipActivity::class, SettingActivity::class, PrivateActivity::class, ClauseActivity::class,
            CustomerServiceActivity::class).map { it.java.name }, opened)
        // The four publish entry points open VideoListActivity with type extras 3, 2, 1 and -1 in
        // that order.
        val types = listOf(R.id.tvPublish, R.id.publishLayout, R.id.auditLayout, R.id.deleteLayout).map {
            me.click(it)
            next(home).let { i -> i.component!!.className + " " + i.getStringExtra("type") }
        }
        assertEquals(listOf("3", "2", "1", "-1").map { VideoListActivity::class.java.name + " " + it }, types)
    }

    @Test
    fun logoutAndCancelAccountResetTheHeader() {
        val token = login()
        // Keeps the controller so the activity can be paused and resumed between rounds; the wait
        // after resume expects the header to reload.
        val ctl = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = ctl.get()
        val me = me(home)
        val rows = me.findViewById<RecyclerView>(R.id.rvMine)
        // Two ways out, keyed by their confirm text: the logout button and row 5 of the list.
        val ways = mapOf<String, () -> Unit>("是否要退出当前账号？" to { me.click(R.id.logout) },
            "是否要注销当前账号？" to { rows.findViewHolderForAdapterPosition(5)!!.itemView.performClick() })
        for ((question, leave) in ways) {
            // Restores the token each round, since the previous round cleared it.
            SaveUtil.setToken(token)
            ctl.pause().resume()
            waitUntil("user detail") { me.text(R.id.tvID) == "ID：10001" }
            frames()
            leave()
            assertEquals(question, confirm())
            assertEquals(LoginActivity::class.java.name, next(home).component!!.className)
            assertNull(SaveUtil.token)
            // After either exit, the header falls back to its logged-out texts.
            assertEquals(listOf("ID：暂未登录", "昵称：暂未登录", "会员有效期：暂无开通会员"),
                listOf(R.id.tvID, R.id.tvName, R.id.tvTime).map { me.text(it) })
        }
        // With no token, tapping the name opens login instead of the rename dialog.
        me.click(R.id.tvName_layout)
        assertEquals(LoginActivity::class.java.name, next(home).component!!.className)
    }

    /** Recordings shown by a VideoListActivity: "title time size", and whether the buttons show. */
    private fun recordings(a: Activity): List<String> {
        // Each outer row holds an inner rvRecoder list; the entries flatten to title, time, size
        // and whether the buttons show, e.g. "a 1:15 0.0M true".
        frames()
        return a.findViewById<RecyclerView>(R.id.swipe_target).children.flatMap { it.findViewById<RecyclerView>(R.id.rvRecoder).children }
            .map { "${it.text(R.id.tvTitle)} ${it.text(R.id.tvTime)} ${it.text(R.id.tvSize)} ${it.findViewById<View>(R.id.functionLayout).visibility == View.VISIBLE}" }
            .toList()
    }

    /**
     * Finds the first recording with this title across all groups; first throws if there is none.
     */
    private fun row(a: Activity, title: String) = a.findViewById<RecyclerView>(R.id.swipe_target).children
        .flatMap { it.findViewById<RecyclerView>(R.id.rvRecoder).children }.first { it.text(R.id.tvTitle) == title }

    /**
     * Launches the list for one type; release is passed only for the published and recycle-bin
     * views below.
     */
    private fun videoList(type: String, release: String? = null) =
        launch(VideoListActivity::class.java, Intent().putExtra("type", type).putExtra("release", release))

    @Test
    fun videoManagementPublishesDeletesPlaysAndReloads() {
        // Uploads a 75-second and a 5-second file, whose durations show as 1:15 and 00:05.
        login(); upload("a", 75); upload("b", 5)
        val list = videoList("3")
        // Newest upload first; each file is 40 bytes, so both sizes show as 0.0M.
        waitUntil("recordings") { recordings(list) == listOf("b 00:05 0.0M true", "a 1:15 0.0M true") }
        // The group's own child view shows today's date in ISO form.
        assertEquals(LocalDate.now().toString(), list.findViewById<RecyclerView>(R.id.swipe_target).getChildAt(0).text(R.id.tvTime))
        // picture publishes a row and layout deletes one, as the toasts below confirm.
        row(list, "a").click(R.id.picture)
        waitUntil("publish") { ShadowToast.getTextOfLatestToast() == "发布成功" }
        row(list, "b").click(R.id.layout)
        waitUntil("delete") { recordings(list) == listOf("a 1:15 0.0M true") }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // The list for type 2 with release 1 holds the published file, with its action buttons
        // hidden.
        videoList("2", "1").let { waitUntil("published") { recordings(it) == listOf("a 1:15 0.0M false") } }
        // Type -1 shows the deleted file, also without buttons.
        videoList("-1", "1").let { waitUntil("recycle bin") { recordings(it) == listOf("b 00:05 0.0M false") } }

        // Tapping the row opens PlayVideoActivity with the server's URL for file 1.
        row(list, "a").click(R.id.layoutVideo)
        val play = next(list)
        assertEquals(PlayVideoActivity::class.java.name, play.component!!.className)
        val url = backend.baseUrl() + "files/1.mp4"
        assertEquals(url, play.getStringExtra("url"))
        val player = launch(PlayVideoActivity::class.java, play)
        assertEquals(url, player.findViewById<JzvdStd>(R.id.jz_video).jzDataSource.currentUrl)
        // Both the toolbar back arrow and system back must finish the player.
        player.findViewById<View>(R.id.toolbar_left_image_back).performClick()
        assertTrue(player.isFinishing)
        launch(PlayVideoActivity::class.java, play).run { onBackPressed(); assertTrue(isFinishing) }

        val swipe = list.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)
        upload("c", 1)
        // Setting isRefreshing starts a reload; only the count is checked, which must be two once
        // it ends.
        swipe.isRefreshing = true
        waitUntil("refresh") { !swipe.isRefreshing && recordings(list).size == 2 }
        upload("d", 1)
        swipe.isLoadingMore = true
        // Loading more must end with d, c, a in that order, comparing the first character of each
        // title.
        waitUntil("load more") { !swipe.isLoadingMore && recordings(list).map { it[0] } == listOf('d', 'c', 'a') }
    }

    @Test
    fun customerServiceDialsAndCopies() {
        val cs = launch(CustomerServiceActivity::class.java)
        val root = cs.window.decorView
        // The email comes from the server, so it is polled.
        waitUntil("service email") { root.text(R.id.tvContent1) == "service@mail.example" }
        root.click(R.id.ivCopy)
        // ivCopy starts an ACTION_DIAL intent with a tel URI; dialing needs no call permission.
        assertEquals(Intent.ACTION_DIAL + " tel:400-000-0000", next(cs).let { it.action + " " + it.dataString })
        root.click(R.id.ivCopy1)
        // ivCopy1 puts the email on the clipboard and toasts.
        assertEquals("service@mail.example", cs.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Launches the activity and returns the URL its WebView loaded last, or null if it loaded
     * none.
     */
    private fun page(type: Class<out Activity>) = shadowOf(launch(type).findViewById<WebView>(R.id.webview)).lastLoadedUrl

    @Test
    fun agreementsPrivacyLinksAndGuide() {
        // Each of the three agreement screens loads its own fixed page.
        assertEquals(listOf("https://app.example/static/71/poppo221102925.html", "https://backstage.app-maker.example/static/71/poppo121102965.html",
            "https://backstage.example/static/17/pbapp121102973.html"),
            listOf(ClauseActivity::class.java, PrivateActivity::class.java, VipAgreementActivity::class.java).map { page(it) })
        val splash = launch(SplashActivity::class.java)
        val explain = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvExplain)
        // The privacy dialog text carries ClickableSpans; the first two open the terms and privacy
        // screens.
        val links = (explain.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(listOf(ClauseActivity::class.java.name, PrivateActivity::class.java.name), links.take(2).map {
            it.onClick(explain)
            next(splash).component!!.className
        })

        login()
        val home = launch(HomeActivity::class.java)
        frames()
        // The banner's ViewPager2 keeps a RecyclerView as child 0, and slides are found by the
        // position tag the banner sets on them.
        val banner = home.supportFragmentManager.fragments.filterIsInstance<Home1Fragment>().single().requireView().findViewById<Banner<*, *>>(R.id.banner)
        val slides = banner.viewPager2.getChildAt(0) as RecyclerView
        // The slide at banner position 1 opens the guide screen.
        slides.children.first { it.getTag(com.youth.banner.R.id.banner_pos_key) == 1 }.performClick()
        val guide = launch(GuidanceActivity::class.java, next(home))
        guide.findViewById<View>(R.id.toolbar_left_image_back).performClick()
        assertTrue(guide.isFinishing)
    }

    @Test
    fun publicSquareListsPlaysRefreshesAndSwitchesBars() {
        login(); upload("a", 3); upload("b", 4)
        // Publishes file 1 directly on the server so the square starts with one public video.
        call("requestPublishVideo", JSONObject().put("token", SaveUtil.token).put("file_id", 1).put("release", "1"))
        val square = Home2Fragment.newInstance()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, square).commitNow()
        val view = square.requireView()
        val grid = view.findViewById<RecyclerView>(R.id.rvMaterial)
        waitUntil("public videos") { grid.adapter!!.itemCount == 1 }
        // The public square grid uses two staggered columns.
        assertEquals(2, (grid.layoutManager as StaggeredGridLayoutManager).spanCount)
        frames()
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping a tile starts the player intent carrying the file URL.
        assertEquals(backend.baseUrl() + "files/1.mp4", next(host).getStringExtra("url"))
        call("requestPublishVideo", JSONObject().put("token", SaveUtil.token).put("file_id", 2).put("release", "1"))
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Calling frames inside the condition keeps the refresh and adapter updates moving while
        // polling.
        waitUntil("refresh") { frames(); grid.adapter!!.itemCount == 2 }
        // Selection state of the two tabs, followed by the visibility of their underline bars.
        val bars = { listOf(R.id.tvBar1, R.id.tvBar2).map { view.findViewById<View>(it).isSelected } +
            listOf(R.id.viewBar1, R.id.viewBar2).map { view.findViewById<View>(it).visibility == View.VISIBLE } }
        assertEquals(listOf(true, false, true, false), bars())
        view.click(R.id.bar2Layout)
        assertEquals(listOf(false, true, false, true), bars())
        view.click(R.id.bar1Layout)
        assertEquals(listOf(true, false, true, false), bars())
    }

    @Test
    fun reboundSquareRowDropsTheLateImage() {
        // Fetches a real PNG first, so the slow socket can later answer with valid image bytes.
        val png = URL(backend.baseUrl() + "files/avatar.png").readBytes()
        // A bare ServerSocket holds the image request open until the test writes a reply by hand.
        ServerSocket(0).use { slow ->
            slow.soTimeout = 10_000
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val adapter = MaterialStaggeredAdapter()
            val grid = RecyclerView(host).apply { layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL); itemAnimator = null }
            grid.adapter = adapter
            host.setContentView(grid)
            // Row 0 starts loading its image from the slow port.
            adapter.setList(listOf(PublicVideoResponse.DataBean().apply { image_long_link = "http://127.0.0.1:${slow.localPort}/a.png" }))
            frames()
            slow.accept().use { s ->
                s.getInputStream().bufferedReader().lineSequence().first { it.isEmpty() }
                // Rebinds row 0 to an item with no image while the first request is still pending.
                adapter.setData(0, PublicVideoResponse.DataBean())
                val image = grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.imageView)
                // The rebound row still gets some drawable, which becomes the baseline for the
                // check below.
                waitUntil("the empty image") { frames(); image.drawable != null }
                val empty = image.drawable
                // Sends the late reply; Content-Length and Connection: close let the client finish
                // reading it.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: ${png.size}\r\nConnection: close\r\n\r\n".toByteArray() + png)
                val end = System.currentTimeMillis() + 3_000
                // Gives the late image up to 3 seconds to land.
                while (image.drawable === empty && System.currentTimeMillis() < end) { frames(); Thread.sleep(10) }
                // The request from before the rebind must not replace the current drawable when
                // its reply arrives.
                assertSame("late image landed on the rebound row", empty, image.drawable)
                // The image view's height must remain WRAP_CONTENT after the late reply.
                assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, image.layoutParams.height)
            }
        }
    }

    @Test
    fun memberLineShowsExpiryDate() {
        login()
        // Orders level 10 and marks the single order paid; each orders entry starts with the order
        // id before a space.
        call("requestOrder", JSONObject().put("token", SaveUtil.token).put("level_id", 10))
        backend.markPaid(backend.orders().single().substringBefore(" "))
        // member_time is epoch seconds, converted here in the default zone to build the expected
        // texts.
        val end = Instant.ofEpochSecond(call("requestUserDetail", JSONObject().put("token", SaveUtil.token))
            .getJSONObject("data").getString("member_time").toLong()).atZone(ZoneId.systemDefault())
        val me = me(launch(HomeActivity::class.java))
        // Home shows only the expiry day; UserActivity below shows date and minute.
        waitUntil("member line") { me.text(R.id.tvTime) == "会员" + end.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + "过期" }
        val user = launch(UserActivity::class.java).window.decorView
        waitUntil("user activity") { user.text(R.id.tvName) == "用户名称：13800000001" }
        assertEquals("会员有效期：" + end.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), user.text(R.id.tvTime))
    }

    @Test
    fun dateAndMoneyFormats() {
        val tz = TimeZone.getDefault()
        // The formatters use the default zone, so it is pinned to UTC+8 here and restored in
        // finally for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            // 1700000000000 ms is 2023-11-14 22:13:20 UTC, which is 06:13 on 2023-11-15 at UTC+8.
            assertEquals("2023-11-15", TimeUtil.getYearTime("1700000000000"))
            assertEquals("2023-11-15 06:13", DateUtil.TimeYMDHM("1700000000000"))
            // Int.MAX_VALUE seconds is 2038-01-19 03:14:07 UTC, 11:14 at UTC+8; this holds only
            // because the multiply is done in Long.
            assertEquals("2038-01-19 11:14", DateUtil.getCurrentTimeLong(Int.MAX_VALUE))
        } finally {
            TimeZone.setDefault(tz)
        }
        // Padded input is trimmed, and non-numeric text becomes 0.
        assertEquals(listOf("30", "29.9", "0.5", "100", "0"), listOf("30.00", "29.90", " 0.50 ", "100", "abc").map { StringUtil.ifMoney(it) })
    }

    @Test
    fun agreementPageFollowsAppName() {
        val info = RuntimeEnvironment.getApplication().applicationInfo
        // The app label decides which agreement pages load; this label switches both to a
        // different fixed pair.
        info.nonLocalizedLabel = "小蝌蚪视频"
        assertEquals(listOf("https://app.example/static/71/phuawei221110188.html", "https://backstage.app-maker.example/static/71/phuawei121110178.html"),
            listOf(page(ClauseActivity::class.java), page(PrivateActivity::class.java)))
        info.nonLocalizedLabel = "别的应用"
        // An unrecognized label leaves both WebViews with no loaded URL.
        assertEquals(listOf(null, null), listOf(page(ClauseActivity::class.java), page(PrivateActivity::class.java)))
    }
}
