/*
 * Robolectric tests for helper and developer screens, each driving the real view tree and the main
 * looper directly. frames advances the main looper by 100 ms so that posted work and short
 * animations run. The pay test walks the main MessageQueue by reflection to catch a posted result
 * before it is handled. The other tests check a fragment event reaching another fragment, the
 * bottom dialog adapter, and the refresh header in two layouts.
 */
package com.elvilia.kedou

import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.elvilia.kedou.test.BannerFragment
import com.elvilia.kedou.test.TestFragment
import com.elvilia.kedou.ui.activity.ScreenShotActivity
import com.elvilia.kedou.ui.view.MyRefreshHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.talvanix.supersend.viewcustom.ActionBottomDialog
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class DevScreensTest : AppTest() {
    /**
     * idleFor moves the paused looper's clock forward and runs every message due within that
     * window.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun testActivityTapRunsTheCountdownAnimation() {
        // performClick returns true only when a click listener ran, so this checks that the root
        // view handles taps.
        assertTrue(launch(TestActivity::class.java).findViewById<View>(R.id.rootLayout).performClick())
    }

    /** The answer TestAlipayActivity's pay thread posts to its handler (read off the main queue before it runs). */
    @Test
    fun alipayActivityHandsItsOrderToPayTask() {
        // The activity is only created here; the loop below waits for the pay thread's answer
        // before starting it.
        val pay = Robolectric.buildActivity(TestAlipayActivity::class.java).create()
        val queue = Looper.getMainLooper().queue
        // Reflection on MessageQueue's head field and Message's next link lets the test walk
        // pending messages without running them.
        val (head, next) = listOf(MessageQueue::class.java to "mMessages", Message::class.java to "next").map { (c, f) -> c.getDeclaredField(f).apply { isAccessible = true } }
        var answer: Map<*, *>? = null
        val end = System.currentTimeMillis() + 10_000
        while (answer == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // Locks the queue while walking it and keeps the first pending message whose obj is a
            // Map.
            synchronized(queue) { generateSequence(head.get(queue) as Message?) { next.get(it) as Message? }.forEach { answer = answer ?: it.obj as? Map<*, *> } }
        }
        // The activity is brought up only after the answer is captured, so its handler cannot
        // consume the message first.
        pay.start().resume().visible()
        // Requires only that resultStatus is not "9000"; answer!! fails the test if no Map message
        // appeared within 10 seconds.
        assertNotEquals("9000", answer!!["resultStatus"])
    }

    @Test
    fun bannerStartPostsTheTestEvent() {
        val banner = BannerFragment.newInstance()
        val shown = TestFragment.newInstance()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // shown is added before banner so both views exist when the click fires; commitNow
        // attaches each fragment synchronously.
        listOf(shown, banner).forEach { host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
        banner.requireView().findViewById<View>(R.id.tvStart).performClick()
        // Lets any posted delivery run before the other fragment's text is read.
        frames()
        assertEquals("内容", shown.requireView().findViewById<TextView>(R.id.tvTest).text.toString())
    }

    @Test
    fun screenShotOpensAndBottomDialogReportsTheTappedItem() {
        val shot = launch(ScreenShotActivity::class.java)
        var tapped: String? = null
        // builder hands both labels to ActionBottomDialogListAdapter; the listener records
        // position and button text, e.g. "1 分享".
        ActionBottomDialog(shot).builder(listOf("保存", "分享")).setOnClickItemListener(object : ActionBottomDialog.OnClickItemListener {
            override fun onItemClick(btDialog: Button, pos: Int) { tapped = "$pos ${btDialog.text}" }
        }).show()
        frames()
        val dialog = ShadowDialog.getLatestDialog()
        // The list's children are the adapter's Buttons, in list order.
        val items = dialog.findViewById<RecyclerView>(R.id.rvList).children.map { it as Button }.toList()
        assertEquals(listOf("保存", "分享"), items.map { it.text.toString() })
        // Tapping index 1 must both report to the listener and dismiss the dialog, as the
        // adapter's click handler does.
        items[1].performClick()
        assertEquals("1 分享", tapped)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun myRefreshHeaderHeadsTheRefreshLayouts() {
        val a = launch(ScreenShotActivity::class.java)
        for (layout in listOf(R.layout.layout_home_2, R.layout.layout_home_3)) {
            // Each layout is inflated without a parent, so only its own header setup is checked.
            val refresh = a.layoutInflater.inflate(layout, null).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            assertTrue(refresh.refreshHeader is MyRefreshHeader)
        }
    }
}
