package com.elvilia.kedou

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.elvilia.kedou.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Tests run the app in Robolectric against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = BackendServer()
        System.setProperty("kedou.api.base", backend.start())
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper until [done] holds (HTTP answers arrive from OkHttp's threads). */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The next activity [from] started, waiting for it if it comes after an HTTP answer. */
    fun nextStarted(from: Activity): Intent {
        var next: Intent? = null
        waitUntil("an activity start") { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        return next!!
    }
}
