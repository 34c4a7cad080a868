/*
 * Tests screen recording, screenshots, the floating tool windows and the settings screens of
 * HomeActivity and SettingActivity under Robolectric, using three custom shadows for parts the
 * framework leaves empty. ProjectedScreen draws one frame into each virtual display's surface and
 * records the display. SurfaceCodec queues encoder input whenever a recorded display targets its
 * input surface, and records each started codec's input format. The @Before method resets the
 * shadows' static state, which outlives each test, and sets up permissions, two cameras and an
 * accelerometer. Each test logs in through home(), then drives the UI with taps and waits on
 * notifications, toasts and started services.
 */
package com.elvilia.kedou

import android.Manifest.permission.*
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.hardware.display.VirtualDisplayConfig
import android.media.Image
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.elvilia.kedou.services.UploadService
import com.elvilia.kedou.ui.activity.HomeActivity
import com.elvilia.kedou.ui.activity.SettingActivity
import com.elvilia.kedou.ui.activity.home.Home1Fragment
import com.elvilia.kedou.utils.SaveUtil
import com.kyleduo.switchbutton.SwitchButton
import com.yhao.floatwindow.FloatWindow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.time.Duration

/** Device stand-in (Robolectric has no MediaProjection shadow): the projected screen shows a frame in a display's surface; a stopped projection shows nothing more. */
@Implements(MediaProjection::class)
class ProjectedScreen {
    /**
     * The MediaProjection this shadow is attached to, passed on to DisplayManager so the virtual
     * display is created for that projection.
     */
    @RealObject private lateinit var projection: MediaProjection
    /**
     * Set by stop(). After that, createVirtualDisplay throws, so any attempt to reuse a stopped
     * projection fails the test.
     */
    private var stopped = false

    @Implementation
    fun stop() { stopped = true }

    @Implementation
    fun createVirtualDisplay(b: VirtualDisplayConfig.Builder, cb: VirtualDisplay.Callback?, h: Handler?): VirtualDisplay? {
        check(!stopped) { "projection stopped" }
        val config = b.build()
        // Locks and posts one empty canvas, which gives the target surface a frame; a config
        // without a surface skips this step.
        config.surface?.run { unlockCanvasAndPost(lockCanvas(null)) }
        // Delegates to DisplayManager with the same projection, config, callback and handler, and
        // records the display so that SurfaceCodec can check whether its input surface is being
        // shown.
        return RuntimeEnvironment.getApplication().getSystemService(DisplayManager::class.java)
            .createVirtualDisplay(projection, config, cb, h).also { displays += it }
    }

    /**
     * A thread-safe static list read by SurfaceCodec during its dequeue calls; device() clears it
     * because it outlives each test.
     */
    companion object { val displays = java.util.concurrent.CopyOnWriteArrayList<VirtualDisplay>() }
}

/** Device stand-in: Robolectric's ImageReader images have no pixel planes; here they hold the screen's RGBA pixels. */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class ScreenImage : ShadowImageReader.ShadowSurfaceImage() {
    @RealObject private lateinit var image: Image

    @Implementation
    fun getPlanes(): Array<Image.Plane> = arrayOf(object : Image.Plane() {
        // Four bytes per pixel with no row padding, so the row stride is width × 4, e.g. 4320
        // bytes for an image 1080 pixels wide.
        override fun getRowStride() = image.width * 4
        override fun getPixelStride() = 4
        // Each call allocates a new direct buffer of width × height × 4 bytes. Direct buffers
        // start zeroed and this one is never filled, so it is sized correctly but holds no pixels.
        override fun getBuffer(): ByteBuffer = ByteBuffer.allocateDirect(image.width * image.height * 4)
    })
}

/** Device stand-in: Robolectric's MediaCodec has no input surface; a virtual display shown on it renders a frame every 33 ms. */
@Implements(MediaCodec::class)
class SurfaceCodec : ShadowMediaCodec() {
    @RealObject private lateinit var codec: MediaCodec
    /**
     * The surface handed out by createInputSurface; it is cleared once end of stream has been
     * queued, so no frame can follow.
     */
    private var surface: Surface? = null
    /**
     * Uptime in ms of the last queued input, used to keep frames at least 33 ms apart.
     */
    private var last = 0L
    /**
     * Set by signalEndOfInputStream and consumed by the next dequeue, which queues an
     * end-of-stream buffer.
     */
    private var eos = false

    @Implementation
    override fun native_start() = super.native_start().also { formats += codec.inputFormat }

    @Implementation
    fun createInputSurface(): Surface = Surface(SurfaceTexture(0)).also { surface = it }

    @Implementation
    fun signalEndOfInputStream() { eos = true }

    @Implementation
    override fun native_dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long): Int {
        // Setting failing makes the next output poll throw, which is how a test simulates an
        // encoder failure.
        check(!failing) { "encoder failed" }
        val now = SystemClock.uptimeMillis()
        // A frame is due only if this codec has an input surface, a recorded virtual display draws
        // into that exact surface, and at least 33 ms have passed. E.g. with last = 1000, a poll
        // at 1020 yields nothing and a poll at 1040 yields a frame.
        val frame = surface != null && ProjectedScreen.displays.any { it.surface === surface } && now - last >= 33
        // If no input buffer is free, the frame or end of stream is skipped and retried on a later
        // poll; eos stays set until it is queued.
        if (eos || frame) codec.dequeueInputBuffer(0).takeIf { it >= 0 }?.let {
            // Queues 16 bytes stamped with the current uptime in microseconds, flagged as end of
            // stream when eos is set, so the base shadow produces matching output.
            codec.queueInputBuffer(it, 0, 16, now * 1000, if (eos) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
            last = now
            // After end of stream the surface is dropped, so this codec queues no further frames.
            if (eos) { eos = false; surface = null }
        }
        // The base shadow then hands out whatever output the queued input produced.
        return super.native_dequeueOutputBuffer(info, timeoutUs)
    }

    companion object {
        /**
         * Shared by all codecs and tests, so device() and the encoder test clear it before use.
         */
        val formats = mutableListOf<MediaFormat>()
        /**
         * Volatile, so a value the test writes is seen by readers on any other thread.
         */
        @Volatile var failing = false
    }
}

/**
 * Registers the three shadows for every test here, so every recording, screenshot and codec path
 * goes through them.
 */
@Config(shadows = [ProjectedScreen::class, ScreenImage::class, SurfaceCodec::class])
class RecordTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Runs every task queued on the main looper that is due now, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Moves the main looper's clock forward by ms and runs the tasks that fall due, e.g.
     * pass(1100) lets a one-second timer fire.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Idles after the click, so work the click posted has run before the test checks anything.
     */
    private fun View.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Activity.tap(id: Int) = window.decorView.tap(id)
    /**
     * Every view added to the window manager: the activity windows as well as the floating ones.
     */
    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views
    /**
     * Takes the last match, so a rebuilt window is found rather than an older one that is still
     * listed.
     */
    private fun window(id: Int) = windows().last { it.findViewById<View>(id) != null }
    private fun status(home: Activity) = home.findViewById<TextView>(R.id.tvRecordStatus).text.toString()
    /**
     * Texts of all posted notifications. The tests read the elapsed time from them and treat an
     * empty list as meaning no recording is running.
     */
    private fun notes() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The projection token the system's capture dialog hands back. */
    private val token = Binder().apply {
        // A Binder that presents itself as an IMediaProjection through a proxy. The proxy returns
        // true from boolean methods and null from all others, so the app can build a
        // MediaProjection from the result.
        attachInterface(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, _ ->
            if (m.returnType == Boolean::class.javaPrimitiveType) true else null
        } as IMediaProjection, IMediaProjection::class.java.name)
    }

    @Before
    fun device() {
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FloatWindow::class.java, "WINDOWS").clear() // windows of the previous test's process
        // Static shadow state survives from one test to the next, so it is reset before each test.
        SurfaceCodec.failing = false
        SurfaceCodec.formats.clear()
        ProjectedScreen.displays.clear()
        // Granting these at runtime keeps permission prompts from blocking recording or the camera
        // window.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA)
        // The back camera is 0 at 90° and the front camera is 1 at 180°. The values differ so the
        // camera test can tell which camera's info set the display orientation.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 180 })
        // Without an accelerometer, shake detection would have no sensor to listen to.
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
    }

    private fun home(overlay: Boolean = true): HomeActivity {
        // A plain synchronous OkHttp client, so the login finishes before the activity starts.
        val http = OkHttpClient()
        fun post(api: String, json: String) = JSONObject(http.newCall(Request.Builder().url(backend.baseUrl() + "api/" + api)
            .post(json.toRequestBody("application/json".toMediaType())).build()).execute().body!!.string())
        // The same two-step login as in NetworkTest: request a code, then post it with the msg_id.
        // The token is stored through SaveUtil before HomeActivity launches.
        val msgId = post("requestValidation", """{"mobile":"13800000000"}""").getString("msg_id")
        SaveUtil.setToken(post("requestLoginValidation",
            """{"mobile":"13800000000","code":"${backend.lastCode("13800000000")}","msg_id":"$msgId"}""").getString("token"))
        // Overlay permission decides whether the floating windows can be built; only the
        // floating-tools test passes false.
        ShadowSettings.setCanDrawOverlays(overlay)
        return launch(HomeActivity::class.java)
    }

    /** The first tool click builds the floating windows. */
    private fun floating(): HomeActivity = home().apply { tap(R.id.functionLayout1) }

    /** Starts recording; the first time the test grants screen capture as the system's dialog would. */
    private fun record(home: HomeActivity) {
        home.tap(R.id.startRecordLayout)
        // Grants capture only if the tap asked for it; when no request was made, recording starts
        // without a new grant.
        shadowOf(home).nextStartedActivityForResult?.let { grant(home, it.intent) }
        idle()
    }

    private fun grant(home: HomeActivity, request: Intent) {
        // Delivers RESULT_OK with the binder under EXTRA_MEDIA_PROJECTION, the key
        // MediaProjectionManager reads the projection from.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK,
            Intent().putExtras(Bundle().apply { putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token) }))
    }

    /**
     * Recording counts as running once any notification is posted.
     */
    private fun recording() = waitUntil("recording") { notes().isNotEmpty() }

    /** Runs the upload the app handed to UploadService; returns the file. */
    private fun upload(): File {
        // Robolectric only records a started service, so the test builds UploadService from the
        // app's intent and starts it by hand.
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildService(UploadService::class.java, intent).create().startCommand(0, 1)
        waitUntil("upload") { toast() == "上传成功" }
        return intent.getSerializableExtra("file") as File
    }

    private fun pick(screen: Activity, button: Int, row: Int) {
        screen.tap(button)
        val dialog = ShadowDialog.getLatestDialog()
        val wheel = dialog.findViewById<WheelView>(R.id.wheelView)
        // Aims at the middle of the given row, assuming 40 dp rows from the wheel's top; e.g. row
        // 2 at density 3 gives 2.5 × 40 × 3 = 300 px.
        val y = (row + 0.5f) * 40 * screen.resources.displayMetrics.density
        // A down and an up at the same point form a tap rather than a fling.
        for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 50f, y, 0))
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        idle()
    }

    /**
     * Same order as the pickers: video, countdown, frames, orientation.
     */
    private fun settings() = listOf(SaveUtil.video, SaveUtil.delayTime, SaveUtil.frames, SaveUtil.orientation)

    @Test
    fun settingsFromBothScreensAreStoredForTheRecorderAndCameraSwitchReachesHome() {
        val home = floating()
        // The rows picked on HomeActivity map to the stored values asserted below: video 3 → 3,
        // countdown 2 → 5, frames 2 → 30, orientation 1 → 1.
        pick(home, R.id.lv_distinguish, 3); pick(home, R.id.lvCountdown, 2); pick(home, R.id.lvFrames, 2); pick(home, R.id.LvOrientation, 1)
        assertEquals(listOf(3, 5, 30, 1), settings())
        val set = launch(SettingActivity::class.java)
        // SettingActivity's rows map differently: video 1 → 1, countdown 3 → 9, frames 0 → 60,
        // orientation 2 → 2.
        pick(set, R.id.tvVideo, 1); pick(set, R.id.tvCountDown, 3); pick(set, R.id.tvFrame, 0); pick(set, R.id.tvOrientation, 2)
        assertEquals(listOf(1, 9, 60, 2), settings())
        val switches = listOf(R.id.ivWindow, R.id.ivLock, R.id.ivShake, R.id.ivAudio)
        // One tap each turns every switch on, which shows that they all start off.
        switches.forEach { set.tap(it) }
        assertEquals(listOf(true, true, true, true),
            listOf(SaveUtil.getFloatWindow(), SaveUtil.lockContinue, SaveUtil.shakeStop, SaveUtil.audio))
        // Switching lock off and reopening SettingActivity shows that the switches are read back
        // from storage.
        set.tap(R.id.ivLock)
        assertEquals(listOf(true, false, true, true),
            launch(SettingActivity::class.java).let { s -> switches.map { s.findViewById<SwitchButton>(it).isChecked } })
        // Turning the camera on in settings must reach the HomeActivity that is already open: its
        // camera tool is selected and the camera window is shown.
        set.tap(R.id.ivCamera)
        assertTrue(SaveUtil.camera)
        assertTrue(home.findViewById<View>(R.id.functionLayout3).isSelected)
        assertEquals(View.VISIBLE, window(R.id.cameraView).visibility)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun floatingToolsNeedOverlayPermissionThenPaintCameraAndAudioWork() {
        val home = home(overlay = false)
        home.tap(R.id.functionLayout1)
        // Without overlay permission, the tap only opens the overlay settings screen; the single
        // window is the activity's own.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).nextStartedActivity.action)
        assertEquals(1, windows().size)
        ShadowSettings.setCanDrawOverlays(true)
        home.tap(R.id.functionLayout1)
        // With permission, the same tap adds six floating windows.
        assertEquals(7, windows().size)
        home.tap(R.id.functionLayout1)
        assertEquals(View.VISIBLE, window(R.id.videoSmallLayout).visibility)

        home.tap(R.id.functionLayout2)
        window(R.id.paintSmall).tap(R.id.paintSmall)
        val board = window(R.id.middleContainer)
        assertEquals(View.VISIBLE, board.visibility)
        // The doodle view is the board's first child; its strokes are read back from its
        // bitmapCanvas.
        val doodle = board.findViewById<ViewGroup>(R.id.middleContainer).getChildAt(0)
        // Each draw is one stroke through x = y = 10, 50 and 90.
        fun draw() = listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_UP to 90f)
            .forEach { (a, p) -> doodle.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, p, p, 0)) }
        board.tap(R.id.v2_color)
        // Picks the fourth color, which the assertion below requires to be opaque red.
        board.findViewById<RecyclerView>(R.id.rvColor).getChildAt(3).performClick()
        draw()
        board.tap(R.id.v2_clear)
        draw()
        val canvas = shadowOf(ReflectionHelpers.getField<Canvas>(doodle, "bitmapCanvas"))
        val strokes = (0 until canvas.pathPaintHistoryCount).map { canvas.getDrawnPathPaint(it) to shadowOf(canvas.getDrawnPath(it)).points.map { p -> p.x } }
        // The first draw records three paths, one per touch event, with x points 10,10 then 10,50
        // then 50,90, so each path runs from the previous touch point to the current one.
        assertEquals(listOf(10f, 10f, 10f, 50f, 50f, 90f), strokes.take(3).flatMap { it.second })
        // After v2_clear the same stroke yields the same paths; only the paint changes.
        assertEquals(strokes.take(3).map { it.second }, strokes.drop(3).map { it.second })
        assertTrue(strokes.take(3).all { it.first.color == 0xFFFF0000.toInt() && it.first.xfermode == null })
        assertTrue(strokes.drop(3).all { ReflectionHelpers.getField<Int>(it.first.xfermode, "porterDuffMode") == 0 }) // CLEAR

        val built = window(R.id.cameraView)
        home.tap(R.id.functionLayout3) // AndPermission checks the camera on a worker, then the window is rebuilt
        // Advances the clock 10 ms per poll until window() returns a different view from the one
        // found before the tap.
        waitUntil("camera window rebuilt") { pass(10); window(R.id.cameraView) !== built }
        val pip = window(R.id.cameraView)
        val preview = pip.findViewById<SurfaceView>(R.id.cameraView)
        shadowOf(preview).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(preview.holder) } // the device creates the surface
        val fragment = home.supportFragmentManager.fragments.filterIsInstance<Home1Fragment>().single()
        assertEquals(View.VISIBLE, pip.visibility)
        assertTrue(shadowOf(fragment.camera).isPreviewing)
        // The rebuilt window opens the front camera, id 1, whose info supplies the 180°
        // orientation.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        assertEquals(180, shadowOf(fragment.camera).displayOrientation) // from the front camera's own info
        // Switching opens the back camera, id 0, with that camera's own 90° orientation, and
        // preview continues.
        pip.tap(R.id.ivSwitch)
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
        assertEquals(90, shadowOf(fragment.camera).displayOrientation)
        assertTrue(shadowOf(fragment.camera).isPreviewing)
        val handle = pip.findViewById<View>(R.id.ivSize)
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110f, 60f, 0))
        val display = home.windowManager.defaultDisplay
        // A 100 px drag gives width 500 and height 400 × display height / display width + 50; at
        // 1080×1920 px that is 400 × 1920 / 1080 = 711 in integer division, plus 50, so 761.
        assertEquals(listOf(500, 400 * display.height / display.width + 50),
            pip.findViewById<View>(R.id.cameraViewLayout).layoutParams.let { listOf(it.width, it.height) })

        home.tap(R.id.functionLayout4)
        // The audio tool turns recording audio on.
        assertTrue(SaveUtil.audio)

        val camera = fragment.camera
        // Removing the fragment must release the camera and unregister every sensor listener.
        home.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertTrue(shadowOf(camera).isReleased)
        assertEquals(listOf<Any>(), shadowOf(app.getSystemService(SensorManager::class.java)).listeners)
    }

    @Test
    fun recordingStartsAfterCountdownShowsTimeAndIsUploadedWhenStopped() {
        val home = floating()
        SaveUtil.setDelayTime(3)
        home.tap(R.id.startRecordLayout)
        val t0 = SystemClock.uptimeMillis()
        // t0 is taken before the grant, so the full 3 s countdown is measured from it.
        grant(home, shadowOf(home).nextStartedActivityForResult.intent)
        val countdown = window(R.id.animLayout)
        assertEquals(View.VISIBLE, countdown.visibility)
        assertEquals("开始录制", status(home))
        idle() // the countdown's animation frames run the clock on
        assertTrue(SystemClock.uptimeMillis() - t0 >= 3000)
        assertEquals(View.GONE, countdown.visibility)
        assertEquals("结束录制", status(home))
        recording()
        // 1.1 s of clock lets the elapsed time reach 00:01.
        pass(1100)
        waitUntil("elapsed time") { "00:01" in notes() }
        home.tap(R.id.startRecordLayout)
        assertEquals("开始录制", status(home))
        // Stopping clears the notification, and upload() then finds the service the stop started.
        assertEquals(listOf<String>(), notes())
        val file = upload()
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Screenshots"), file.parentFile)
        assertTrue(file.name.endsWith(".mp4") && file.length() > 0)
    }

    @Test
    fun shakeAndScreenOffStopTheRecordingOnlyWhenSwitchedSo() {
        val home = floating()
        val sensors = app.getSystemService(SensorManager::class.java)
        fun shake() {
            // Two accelerometer readings with x jumping from 0 to 300. Thread.sleep passes real
            // time between them, not looper time.
            for (x in listOf(0f, 300f)) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(floatArrayOf(x, 0f, 0f)).build())
                Thread.sleep(80)
            }
            idle()
        }
        fun screenOff() = app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)).also { idle() }
        // With lock-continue on and shake-stop off, neither a shake nor screen-off may stop
        // recording, so no upload starts and nothing vibrates.
        SaveUtil.setLockContinue(true)
        record(home)
        recording()
        shake()
        screenOff()
        assertNull(shadowOf(app).nextStartedService)
        assertNull(shadowOf(app.getSystemService(Vibrator::class.java)).pattern)

        SaveUtil.setShakeStop(true)
        shake()
        // Once shake-stop is on, a shake vibrates with the pattern 10, 1000, stops recording and
        // starts the upload.
        assertArrayEquals(longArrayOf(10, 1000), shadowOf(app.getSystemService(Vibrator::class.java)).pattern)
        assertEquals(listOf<String>(), notes())
        assertEquals("开始录制", status(home))
        upload()

        // With lock-continue off, screen-off alone stops recording and uploads.
        SaveUtil.setLockContinue(false)
        record(home)
        recording()
        screenOff()
        assertEquals(listOf<String>(), notes())
        assertEquals("开始录制", status(home))
        upload()
    }

    @Test
    fun screenshotFromPaintBoardIsSavedAsImageAfterTheCountdownAndLeavesRecordingFree() {
        val home = floating()
        home.tap(R.id.functionLayout2)
        window(R.id.paintSmall).tap(R.id.paintSmall)
        window(R.id.v2_camera).tap(R.id.v2_camera)
        val request = shadowOf(home).nextStartedActivityForResult
        // A screenshot is requested under its own request code, 22.
        assertEquals(22, request.requestCode)
        grant(home, request.intent)
        // With no countdown, 100 ms of clock is enough to save the image and show the toast.
        pass(100)
        assertEquals("屏幕截图成功!", toast())
        // single() requires that exactly one PNG has been written to Pictures/Screenshots.
        val shots = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots").listFiles()!!
        assertTrue(shots.single().name.endsWith(".png") && shots.single().length() > 0)

        SaveUtil.setDelayTime(3)
        ShadowToast.reset()
        window(R.id.v2_camera).tap(R.id.v2_camera)
        grant(home, shadowOf(home).nextStartedActivityForResult.intent)
        // With a 3 s countdown there is no toast after 1 s, and the toast appears by 4 s.
        pass(1000)
        assertNull(toast()) // the countdown first
        pass(3000)
        assertEquals("屏幕截图成功!", toast())
        SaveUtil.setDelayTime(0)
        record(home) // a new capture is asked for; the screenshot's stopped projection is not reused
        recording()
    }

    @Test
    fun encoderGetsSizeOrientationFramesAndAudioFromSettings() {
        val home = floating()
        SaveUtil.setAudio(true)
        // Each entry is video, orientation and frames with the expected size, e.g. video 1 and
        // orientation 1 give 480x360, video 3 and orientation 2 give 1080x1920.
        for ((setting, size) in listOf(listOf(1, 1, 20) to "480x360", listOf(3, 2, 50) to "1080x1920", listOf(0, 0, 60) to "720x1280")) {
            SaveUtil.setVideo(setting[0]); SaveUtil.setOrientation(setting[1]); SaveUtil.setFrames(setting[2])
            // Cleared each round, so first() is this round's video codec.
            SurfaceCodec.formats.clear()
            record(home)
            recording()
            home.tap(R.id.startRecordLayout)
            // The size also ends the file name, e.g. "-480x360.mp4".
            assertTrue(shadowOf(app).nextStartedService.getSerializableExtra("file").toString().endsWith("-$size.mp4"))
            // The video codec starts before any audio codec.
            val video = SurfaceCodec.formats.first()
            assertEquals(size, "${video.getInteger(MediaFormat.KEY_WIDTH)}x${video.getInteger(MediaFormat.KEY_HEIGHT)}")
            assertEquals(setting[2], video.getInteger(MediaFormat.KEY_FRAME_RATE))
            // AAC follows only in the first round; setAudio(false) at the end of each round turns
            // audio off for the later rounds.
            assertEquals(listOf(MediaFormat.MIMETYPE_VIDEO_AVC) + if (SaveUtil.audio) listOf(MediaFormat.MIMETYPE_AUDIO_AAC) else listOf(),
                SurfaceCodec.formats.map { it.getString(MediaFormat.KEY_MIME) })
            SaveUtil.setAudio(false)
        }
    }

    @Test
    fun encoderErrorStopsRecordingAndDeletesThePartialFile() {
        val home = floating()
        record(home)
        recording()
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Screenshots")
        // While recording, the folder holds exactly one file, the partial video.
        assertEquals(1, dir.listFiles()!!.size)
        SurfaceCodec.failing = true
        // Lets the next encoder poll reach the failure.
        pass(10)
        // The error toast and the cleared notifications together show that the recorder stopped.
        waitUntil("recorder error") { toast() == "Recorder error ! See logcat for more details" && notes().isEmpty() }
        assertEquals("开始录制", status(home))
        // The partial file is deleted, and the next line shows no upload was started.
        assertEquals(0, dir.listFiles()!!.size)
        assertNull(shadowOf(app).nextStartedService)
    }
}
