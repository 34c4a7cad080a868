/*
 * Runs the home screen of a screen-recording tool: tiles on the fragment open settings dialogs
 * and, once overlay permission is granted, build system floating windows for recording controls, a
 * drawing board, a camera preview and a countdown animation. A recording starts in
 * executeCapturing, which checks permissions, asks the system for a MediaProjection and then calls
 * startCapturing either at once or after the countdown overlay finishes. onActivityResult receives
 * each projection and routes it, by request code, to recording or to a one-shot screenshot. While
 * recording, mRecorder is non-null, a stop-action receiver and a screen-off receiver are
 * registered, and updateViewStatus switches buttons and chronometers. Stopping goes through
 * stopRecorder and then hands the saved file to UploadService. Resolution, frame rate,
 * orientation, audio, countdown delay and the camera and shake flags are read from SaveUtil when
 * each step runs, so a change applies at the next start.
 */
package com.elvilia.kedou.ui.activity.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.Camera
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.os.SystemClock
import android.os.Vibrator
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.elvilia.kedou.base.BaseApplication
import com.elvilia.kedou.base.BaseViewModelFragment
import com.elvilia.kedou.bean.UploadVideoResponse
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.core.AudioEncodeConfig
import com.elvilia.kedou.core.Notifications
import com.elvilia.kedou.core.ScreenRecorder
import com.elvilia.kedou.core.VideoEncodeConfig
import com.elvilia.kedou.listeners.ShakeListener
import com.elvilia.kedou.mvvm.view_model.TestViewModel
import com.elvilia.kedou.services.UploadService
import com.elvilia.kedou.ui.activity.GuidanceActivity
import com.elvilia.kedou.ui.activity.SettingActivity
import com.elvilia.kedou.ui.adapter.ColorAdapter
import com.elvilia.kedou.ui.adapter.ImageAdapter
import com.elvilia.kedou.ui.view.CameraView
import com.elvilia.kedou.ui.view.CenterDialog
import com.elvilia.kedou.ui.view.MiddleDoodleView
import com.elvilia.kedou.utils.BitmapUtil
import com.elvilia.kedou.utils.CountDownAnimUtil
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.PermissionUtils
import com.elvilia.kedou.utils.SaveUtil
import com.elvilia.kedou.utils.toast
import com.elvilia.kedou.utils.WindowPermissionCheck
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.talvanix.supersend.top.click
import com.talvanix.supersend.utils.Logger
import com.yanzhenjie.permission.AndPermission
import com.yhao.floatwindow.FloatWindow
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

import java.io.File
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

class Home1Fragment : BaseViewModelFragment<TestViewModel>() {

    /**
     * Camera behind the floating preview, opened by createView3 and changeCamera; it must be
     * stopped and released before another open, and onDestroy releases it.
     */
    internal var camera: Camera? = null

    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.layout_home_1
    }

    override fun providerVMClass(): Class<TestViewModel> {
        return TestViewModel::class.java
    }

    override fun initData() {
        // Counts down 4000 ms in 1000 ms steps; onTick toasts whole seconds left and onFinish
        // calls executeCapturing. It only runs once executeCountDown starts it.
        time = TimeCount(4000, 1000)
        // The order here must match the position-to-colour switch in initFunction2View: position 0
        // is img_color_1 and maps to #000000, up to position 8. Nine entries fill the single row
        // of the 9-span grid.
        colorList.add(R.drawable.img_color_1)
        colorList.add(R.drawable.img_color_2)
        colorList.add(R.drawable.img_color_3)
        colorList.add(R.drawable.img_color_4)
        colorList.add(R.drawable.img_color_5)
        colorList.add(R.drawable.img_color_6)
        colorList.add(R.drawable.img_color_7)
        colorList.add(R.drawable.img_color_8)
        colorList.add(R.drawable.img_color_9)
        colorAdapter.setList(colorList)

    }

    override fun onResume() {
        super.onResume()
    }

    private fun hasPermissions2s(): Boolean {
        val pm = BaseApplication.mContext.packageManager
        return pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }


    override fun initView() {
        // The projection manager is stored here, and requestMediaProjection, screenShots and
        // onActivityResult dereference it with !!, so initView must have run before any of them.
        mMediaProjectionManager = BaseApplication.mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // mNotifications is created here; stopRecorder dereferences it with !!, so stopRecorder
        // (also called from onDestroy) depends on initView having run.
        mNotifications = Notifications(BaseApplication.mContext)
        initBanner()
        //初始化摇一摇监听
        initShake()

        // Looked up on the host activity, not on the fragment view. These lateinit fields must be
        // set before updateViewStatus runs, which first happens inside initFloat.
        tvRecordStatus = activity!!.findViewById(R.id.tvRecordStatus)
        chronometer = activity!!.findViewById(R.id.chronometer)
        click(view?.findViewById<View>(R.id.set_up)) {
            val intent = Intent(activity, SettingActivity::class.java)
            startActivity(intent)
        }
        click(view?.findViewById<View>(R.id.lv_distinguish)) {

            // Each dialog gets a fixed list of labels; what a chosen position stores is decided by
            // the listener passed with it.
            CenterDialog(activity as BaseActivity)
                .builder(mutableListOf("自动", "低画质", "标准画质", "高清画质"))
                .setOnClickItemListener(ResolutionListener())
                .show()


        }
        click(view?.findViewById<View>(R.id.lvCountdown)) {

            CenterDialog(activity as BaseActivity)
                .builder(mutableListOf("关闭", "3秒", "5秒", "9秒"))
                .setOnClickItemListener(CountdownListener())
                .show()


        }
        click(view?.findViewById<View>(R.id.lvFrames)) {

            CenterDialog(activity as BaseActivity)
                .builder(mutableListOf("自动", "20帧", "30帧", "40帧", "50帧", "60帧"))
                .setOnClickItemListener(FramesListener())
                .show()


        }
        // OrientationListener receives the fragment itself, unlike the other listeners, which take
        // no arguments.
        click(view?.findViewById<View>(R.id.LvOrientation)) {

            CenterDialog(activity as BaseActivity)
                .builder(mutableListOf("自动", "横屏模式", "竖屏模式"))
                .setOnClickItemListener(OrientationListener(this@Home1Fragment))
                .show()


        }
        // All five entry points only call initFloat after the overlay-permission check passes.
        // initFloat then calls executeClick, which sets new handlers on these same views; for
        // functionLayout1 and functionLayout2 it uses setOnClickListener, which replaces whatever
        // listener the view held.
        click(view?.findViewById<View>(R.id.functionLayout1)) {
            if (WindowPermissionCheck.checkPermission(activity)) {
                initFloat()
            }
        }
        click(view?.findViewById<View>(R.id.functionLayout2)) {
            if (WindowPermissionCheck.checkPermission(activity)) {
                initFloat()
            }
        }
        click(view?.findViewById<View>(R.id.functionLayout3)) {
            if (WindowPermissionCheck.checkPermission(activity)) {
                initFloat()
            }
        }
        click(view?.findViewById<View>(R.id.functionLayout4)) {
            if (WindowPermissionCheck.checkPermission(activity)) {
                initFloat()
            }
        }
        click(view?.findViewById<View>(R.id.startRecordLayout)) {
            if (WindowPermissionCheck.checkPermission(activity)) {
                initFloat()
            }
        }
    }

    /**
     * The order matters: the view builders assign the lateinit view1, view1_small, view2, view3
     * and view4 that executeClick and initAnim read. initAnim needs view4, so
     * initFunction4ViewAnim must come before it. Each call inflates fresh views, builds the
     * windows again under the same tags and adds another "anim" observer.
     */
    private fun initFloat() {

        initFunction1View()
        initFunction2View()
        initFunction3View()
        initFunction4ViewAnim()
        executeClick()
        initAnim()
        // Any "anim" event re-attaches the countdown animation to the current view4 by running
        // initAnim again.
        LiveEventBus.get<Any>("anim").observe(this) {
            initAnim()
        }
    }

    private fun initAnim() {
        Log.d("test", "重新初始化动画")
        // When the animation ends, the full-screen overlay is hidden and capture starts with the
        // stored projection; startCapturing returns at once if mMediaProjection is still null.
        CountDownAnimUtil
            .initAnimal(view4.findViewById<ImageView>(R.id.ivAnim),
                view4.findViewById<RelativeLayout>(R.id.animLayout))
            .setOnFinishListener(object : CountDownAnimUtil.OnFinishListener {
                override fun finish() {
                    Log.d("test", "动画结束,开始录屏")
                    showFunction4(false)
                    startCapturing(mMediaProjection)
                }
            })
    }

    private fun initShake() {

        // Shaking acts only while SaveUtil.shakeStop is true. The pattern {10, 1000} with repeat
        // -1 waits 10 ms, vibrates for 1000 ms and does not repeat.
        mVibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        ShakeListener(activity).also { shakeListener = it }.setOnShakeListener {
            if (SaveUtil.shakeStop) {
                mVibrator?.vibrate(longArrayOf(10, 1000), -1)
                toast("摇一摇")
                // The broadcast is limited to this app's package and reaches mStopActionReceiver
                // only between startRecorder and stopRecorder, because that is the only time the
                // receiver is registered.
                val intent = Intent().setAction(ACTION_STOP).setPackage(BaseApplication.mContext.packageName)
                BaseApplication.mContext?.sendBroadcast(intent)
            }

        }

    }

    private fun initBanner() {
        val mImg = listOf<Int>(
            R.drawable.img_material4,
            R.drawable.img_guidance,
            R.drawable.img_vip_top
        )


        // The banner is bound to the activity lifecycle and shows the three drawables in list
        // order.
        view?.findViewById<Banner<Any?, *>>(R.id.banner)!!
            .addBannerLifecycleObserver(activity as LifecycleOwner) //添加生命周期观察者
            .setAdapter(ImageAdapter(mImg))
            .setIndicator(CircleIndicator(activity))
            .setBannerGalleryEffect(12, 12, 13)


        // A click on position 1, the second image in mImg, opens GuidanceActivity; other positions
        // do nothing.
        view?.findViewById<Banner<Any?, *>>(R.id.banner)?.setOnBannerListener(OnBannerListener<Any?> { o, i ->

            if (i == 1) {
                startActivity(Intent(activity, GuidanceActivity::class.java))
            }

        })
    }

    private fun executeClick() {

        // Each tap flips the tile's selected state, copies it to the icon, then shows or hides the
        // small recording window. The state lives only in the view's selected flag, so it restarts
        // as unselected whenever the views are inflated again.
        view?.findViewById<LinearLayout>(R.id.functionLayout1)!!.setOnClickListener {
            if (WindowPermissionCheck.checkPermission(activity)) {
                view?.findViewById<LinearLayout>(R.id.functionLayout1)!!.isSelected =
                    !view?.findViewById<LinearLayout>(R.id.functionLayout1)?.isSelected!!
                view?.findViewById<ImageView>(R.id.functionLayout1_img)!!.isSelected =
                    view?.findViewById<LinearLayout>(R.id.functionLayout1)?.isSelected!!
                showFunction1Small(view?.findViewById<LinearLayout>(R.id.functionLayout1)?.isSelected!!)
            }

        }
        view?.findViewById<LinearLayout>(R.id.functionLayout2)!!.setOnClickListener {
            if (WindowPermissionCheck.checkPermission(activity)) {
                view?.findViewById<LinearLayout>(R.id.functionLayout2)!!.isSelected =
                    !view?.findViewById<LinearLayout>(R.id.functionLayout2)?.isSelected!!
                view?.findViewById<ImageView>(R.id.functionLayout2_img)!!.isSelected =
                    view?.findViewById<LinearLayout>(R.id.functionLayout2)?.isSelected!!
                showFunction2Small(view?.findViewById<LinearLayout>(R.id.functionLayout2)?.isSelected!!)
            }

        }
        // Toggling this tile also writes SaveUtil.camera. When switched on, it asks for storage,
        // audio and camera permissions, and on grant rebuilds an existing camera window from
        // scratch.
        click(view?.findViewById<View>(R.id.functionLayout3)) {
            if (WindowPermissionCheck.checkPermission(activity)) {
                view?.findViewById<LinearLayout>(R.id.functionLayout3)!!.isSelected =
                    !view?.findViewById<LinearLayout>(R.id.functionLayout3)?.isSelected!!
                view?.findViewById<ImageView>(R.id.functionLayout3_img)!!.isSelected =
                    view?.findViewById<LinearLayout>(R.id.functionLayout3)?.isSelected!!

                showFunction3(view?.findViewById<LinearLayout>(R.id.functionLayout3)?.isSelected!!)
                SaveUtil.camera = view?.findViewById<LinearLayout>(R.id.functionLayout3)?.isSelected!!
                if (view?.findViewById<LinearLayout>(R.id.functionLayout3)?.isSelected!!) {
                    //如果是打开权限

                    AndPermission.with(activity)
                        .runtime()
                        .permission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            android.Manifest.permission.CAMERA,
                        )
                        .onGranted { permissions ->

                            if (FloatWindow.get("functionView3") != null) {
                                val display = activity?.windowManager?.defaultDisplay
                                val widthScreen: Int = display?.width?:400
                                val heightScreen: Int = display?.height?:600
                                Logger.d("initFunction3View",
                                    "initFunction3View  widthScreen:$widthScreen   heightScreen:$heightScreen")

                                // The preview keeps the screen's aspect at a width of 400. For
                                // example, a 1080×2340 display gives 400 / 1080 × 2340 = 866.
                                val with = 400
                                val height = (1.0 * with / widthScreen * heightScreen).toInt()
                                FloatWindow.get("functionView3").hide()
                                view3.rootView.visibility = View.GONE
                                // The old window's camera is stopped and released before the
                                // window is destroyed, so the rebuilt window can open a camera
                                // again.
                                camera?.stopPreview()
                                camera?.release() //每次使用完相机后一定要释放相机,否则其他Activity调用该相机时会调用失败

                                // The current window position is saved first, because createView3
                                // places the new window at floatCameraX/floatCameraY.
                                floatCameraX = FloatWindow.get("functionView3").x
                                floatCameraY = FloatWindow.get("functionView3").y
                                FloatWindow.destroy("functionView3")
                                // The rebuild runs 10 ms later through a Handler rather than
                                // inline, with show = true so the new window appears at once.
                                Handler().postDelayed({ createView3(with, height, true) }, 10)


                            }


                        }
                        .onDenied { permissions ->
                            // Storage permission are not allowed.
                        }
                        .start()


                }

            }


        }
        // Other code can post "functionLayout3" to bring the tile and the camera window back in
        // line with SaveUtil.camera; the posted string is not read.
        LiveEventBus
            .get("functionLayout3", String::class.java)
            .observe(this) { s ->
                Log.d("LiveEventBus","functionLayout3")
                view?.findViewById<LinearLayout>(R.id.functionLayout3)!!.isSelected =
                    SaveUtil.camera
                showFunction3(view?.findViewById<LinearLayout>(R.id.functionLayout3)?.isSelected!!)
            }
        // Audio toggle: SaveUtil.audio is read by createAudioConfig and hasPermissions, so it
        // affects only the next recording start.
        click(view?.findViewById<View>(R.id.functionLayout4)) {
            if (WindowPermissionCheck.checkPermission(activity)) {
                view?.findViewById<LinearLayout>(R.id.functionLayout4)!!.isSelected =
                    !view?.findViewById<LinearLayout>(R.id.functionLayout4)?.isSelected!!
                view?.findViewById<ImageView>(R.id.functionLayout4_img)!!.isSelected =
                    view?.findViewById<LinearLayout>(R.id.functionLayout4)?.isSelected!!
                SaveUtil.audio = view?.findViewById<LinearLayout>(R.id.functionLayout4)?.isSelected!!
            }

        }
        // After initFloat this tile starts or stops recording instead of only building the
        // windows.
        click(view?.findViewById<View>(R.id.startRecordLayout)) {
            executeCapturing()
        }
    }

    private fun executeCountDown() {
        time?.start()
    }

    /**
     * The window is shown whenever it exists; the user sees it or not depending on whether
     * rootView is VISIBLE or GONE.
     */
    private fun showFunction4(show: Boolean) {
        if (FloatWindow.get("functionView4") != null) {
            FloatWindow.get("functionView4").show()
        }
        if (show) {
            view4.rootView.visibility = View.VISIBLE
        } else {
            view4.rootView.visibility = View.GONE
        }
    }

    /**
     * Same pattern as showFunction4: the window is shown if it exists, and the content's
     * visibility does the hiding.
     */
    private fun showFunction3(show: Boolean) {
        if (FloatWindow.get("functionView3") != null) {
            FloatWindow.get("functionView3").show()
        }

        if (show) {
            view3.rootView.visibility = View.VISIBLE
        } else {
            view3.rootView.visibility = View.GONE
        }
    }

    /**
     * Unlike showFunction3 and showFunction4, there is no null check here, so the
     * functionView2_small window must already be built by initFunction2View. The same holds for
     * the other three small and large windows below.
     */
    private fun showFunction2Small(show: Boolean) {
        FloatWindow.get("functionView2_small").show()
        if (show) {
            view2_small.rootView.visibility = View.VISIBLE
        } else {
            view2_small.rootView.visibility = View.GONE
        }
    }

    private fun showFunction2(show: Boolean) {
        FloatWindow.get("functionView2").show()
        if (show) {
            view2.rootView.visibility = View.VISIBLE
        } else {
            view2.rootView.visibility = View.GONE
        }
    }


    private fun showFunction1Small(show: Boolean) {
        //录屏
        FloatWindow.get("functionView1_small").show()
        if (show) {
            view1_small.rootView.visibility = View.VISIBLE
        } else {
            view1_small.rootView.visibility = View.GONE
        }
    }


    private fun showFunction1(show: Boolean) {
        //录屏
        FloatWindow.get("functionView1_recording").show()
        if (show) {
            view1.rootView.visibility = View.VISIBLE
        } else {
            view1.rootView.visibility = View.GONE
        }
    }


    /**
     * Full-screen overlay for the countdown animation. It is sized to the display, or 9999×9999
     * when no activity display is available, and starts GONE until showFunction4(true).
     */
    private fun initFunction4ViewAnim() {
        val display = activity?.windowManager?.defaultDisplay
        val widthScreen: Int = display?.width?:9999
        val heightScreen: Int =  display?.height?:9999

        view4 = LayoutInflater.from(context).inflate(R.layout.layout_function_view4_anim, null)
        view4.rootView.visibility = View.GONE
        FloatWindow.with(BaseApplication.mContext)
            .setView(view4)
            .setWidth(widthScreen)               //设置控件宽高
            .setHeight(heightScreen)
            .setX(0, 0F)                  //设置控件初始位置
            .setY(1, 0F)              //设置控件初始位置
            .setDesktopShow(true)         //设置系统浮窗，需要配置权限
            .setTag("functionView4")
            .build()
    }

    /**
     * Computes a 400-wide size with the screen's aspect and builds the camera window hidden. That
     * size becomes the base size of cameraViewLayout in changeCameraSize, while the window itself
     * is always built at 450×750.
     */
    private fun initFunction3View() {
        val display = activity?.windowManager?.defaultDisplay
        val widthScreen: Int = display?.width?:400
        val heightScreen: Int = display?.height?:600
        Logger.d("initFunction3View", "initFunction3View  widthScreen:$widthScreen   heightScreen:$heightScreen")

        val with = 400
        val height = (1.0 * with / widthScreen * heightScreen).toInt()

        Logger.d("initFunction3View", "initFunction3View  width:$with   height:$height")
        createView3(with, height, false)
    }

    /**
     * Each call inflates a new view3 and registers a window under the functionView3 tag at the
     * saved position. The show argument decides whether its content starts visible.
     */
    internal fun createView3(width: Int, height: Int, show: Boolean) {
        view3 = LayoutInflater.from(context).inflate(R.layout.layout_function_view3, null)
        FloatWindow.with(BaseApplication.mContext)
            .setView(view3)
            .setWidth(450)               //设置控件宽高
            .setHeight(750)
            .setX(floatCameraX)                  //设置控件初始位置
            .setY(floatCameraY)              //设置控件初始位置
            .setDesktopShow(true)         //设置系统浮窗，需要配置权限
            .setTag("functionView3")
            .build()
        showFunction3(show)
        // The close button hides the content and clears both the tile and the icon selection. The
        // window and camera stay alive for the next showFunction3(true).
        click(view3.findViewById<View>(R.id.ivCancel)) {
            showFunction3(false)
            view?.findViewById<LinearLayout>(R.id.functionLayout3)!!.isSelected = false
            view?.findViewById<ImageView>(R.id.functionLayout3_img)!!.isSelected = false
        }
        // The resize handle is wired with the base size computed by the caller; dragging grows the
        // preview from there.
        changeCameraSize(width, height)
        //有摄像头
        cameranum = Camera.getNumberOfCameras()
        if (cameranum > 1) {
            view3.findViewById<ImageView>(R.id.ivSwitch).visibility = View.VISIBLE
        } else {
            view3.findViewById<ImageView>(R.id.ivSwitch).visibility = View.GONE
        }
        // openCamera returns null when no camera faces the requested way, and Camera.open throws
        // if the camera cannot be connected. The catch logs the failure and leaves the window
        // without a working preview.
        try {
            camera = openCamera(currentCameraType)
            // The camera id passed here comes from the frontCameraId and backCameraId values that
            // openCamera has just set.
            if (currentCameraType == FRONT) {
                setCameraDisplayOrientation(activity, frontCameraId, camera)
            } else {
                setCameraDisplayOrientation(activity, backCameraId, camera)
            }
            view3.findViewById<CameraView>(R.id.cameraView).init(camera)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        click(view3.findViewById<View>(R.id.ivSwitch)) { changeCamera() }
    }

    /**
     * 切换镜头
     */
    private fun changeCamera() {
        // Released first because only one client can hold a camera. openCamera then sets
        // currentCameraType to the requested side, so the orientation branch below already sees
        // the new side.
        camera?.stopPreview()
        //NB: if you don't release the current camera before switching, you app will crash
        camera?.release()

        //swap the id of the camera to be used
        if (currentCameraType == FRONT) {
            camera = openCamera(BACK)
        } else if (currentCameraType == BACK) {
            camera = openCamera(FRONT)
        }
        if (currentCameraType == FRONT) {
            setCameraDisplayOrientation(activity, frontCameraId, camera)
        } else {
            setCameraDisplayOrientation(activity, backCameraId, camera)
        }
        // The new camera is pointed at the existing CameraView surface directly, because
        // CameraView.init is not called again on a switch.
        camera?.setPreviewDisplay(view3.findViewById<CameraView>(R.id.cameraView).holder)
        camera?.startPreview()

    }

    /**
     * open默认拿到的是后置  需要自己进行判断
     *
     * @param type 前置还是后置
     */
    private fun openCamera(type: Int): Camera? {
        // Scans every camera and keeps the last index found for each facing. For example, back at
        // 0 and front at 1 gives cameraId = 1 and backcameraId = 0, and FRONT opens camera 1. A
        // facing with no camera keeps -1 and makes the method return null. currentCameraType and
        // both ids are updated even when null is returned.
        val cameraCount = Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()
        var cameraId = -1
        var backcameraId = -1
        if (cameraCount > 0) {
            var i = 0
            while (i < cameraCount) {
                Camera.getCameraInfo(i, cameraInfo)
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i
                } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backcameraId = i
                }
                i++
            }
        }
        currentCameraType = type
        frontCameraId = cameraId
        backCameraId = backcameraId
        if (type == FRONT && cameraId != -1) {
            return Camera.open(cameraId)
        } else if (type == BACK && backcameraId != -1) {
            return Camera.open(backcameraId)
        }
        return null
    }

    /**
     * Turns drags on the ivSize handle into a larger window and preview. The four locals are
     * captured by the listener, so values stored on ACTION_DOWN survive into the following
     * ACTION_MOVE events.
     */
    private fun changeCameraSize(width: Int, height: Int) {

        var originX: Float = 0F
        var originY: Float = 0F
        var moveX: Float = 0F
        var moveY: Float = 0F
        view3.findViewById<ImageView>(R.id.ivSize)
            .setOnTouchListener(View.OnTouchListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Raw screen coordinates and the window's current position are recorded
                        // when the finger goes down.
                        originX = event.rawX
                        originY = event.rawY
                        moveX = FloatWindow.get("functionView3").x.toFloat()
                        moveY = FloatWindow.get("functionView3").y.toFloat()
                        Log.d("test", "onTouch: --" + originX + " " + originY + " " + moveX + " " + moveY)
                        true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Drag distance from the down point. Negative values are clamped to 0, so
                        // the preview only grows from its base size.
                        var x = -(originX - event.rawX)
                        var y = -(originY - event.rawY)
                        Log.d("test", "onTouch: x"+ x)
                        if (x < 0) {
                            x = 0F
                        }
                        if (y < 0) {
                            y = 0F
                        }
                        // Caps growth so the window position plus 450 plus the drag plus 380 stays
                        // within screen width. For example, a screen width of 1080 and moveX of
                        // 100 allow at most 1080 − 100 − 450 − 380 = 150.
                        if (x + moveX + 450 + 380 > BaseApplication.screenW) {
                            x = (1.0 * BaseApplication.screenW - moveX - 450 - 380).toFloat()
                        }

                        // The same cap vertically, using the 750 base height.
                        if (y + moveY + 750 + 380 > BaseApplication.screenH) {
                            y = (1.0 * BaseApplication.screenH - moveY - 750 - 380).toFloat()
                        }
                        Log.d("test", "onTouch: y$y")

                        // The root is laid out at 450 + x by 750 + y.
                        view3.layout(view3.left,
                            view3.top,
                            view3.left + 450 + x.toInt(),
                            view3.top + 750 + y.toInt())
                            // The inner preview grows by the same amounts from the width and
                            // height passed in. The cast requires cameraViewLayout's parent to be
                            // a LinearLayout.
                            var layoutParams :LinearLayout.LayoutParams = view3.findViewById<View>(R.id.cameraViewLayout).layoutParams as LinearLayout.LayoutParams
                            layoutParams.width =  width + x.toInt()
                            layoutParams.height =  height + y.toInt()
                        view3.findViewById<LinearLayout>(R.id.cameraViewLayout).layoutParams = layoutParams

                        true
                    }
                    MotionEvent.ACTION_UP -> true
                    else -> false
                }
            })

    }

    /**
     * Top-left position of the camera window; both start at 0 and are updated only just before a
     * rebuild.
     */
    internal var floatCameraX: Int = 0
    internal var floatCameraY: Int = 0


    /**
     * Builds the full-screen drawing board with a MiddleDoodleView, a colour grid and tool
     * buttons, plus a small window that reopens it. The board and small window swap through
     * showFunction2 and showFunction2Small.
     */
    private fun initFunction2View() {
        val display = activity?.windowManager?.defaultDisplay
        val widthScreen:Int = display?.width?:9999
        val heightScreen :Int= display?.height?:9999

        view2 = LayoutInflater.from(context).inflate(R.layout.layout_function_view2, null)
        FloatWindow.with(BaseApplication.mContext)
            .setView(view2)
            .setWidth(widthScreen)               //设置控件宽高
            .setHeight(heightScreen)
            .setX(0, 0F)                  //设置控件初始位置
            .setY(1, 0F)              //设置控件初始位置
            .setDesktopShow(true)         //设置系统浮窗，需要配置权限
            .setTag("functionView2")
            .build()
        // Paint is the initial tool, matching setDeletable(false), the state the paint button
        // sets.
        view2.findViewById<ImageView>(R.id.v2_paint).isSelected = true
        val middleDoodleView = MiddleDoodleView(context)
        view2.findViewById<FrameLayout>(R.id.middleContainer)
            .addView(middleDoodleView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        view2.findViewById<RecyclerView>(R.id.rvColor).layoutManager = gridLinearLayout
        view2.findViewById<RecyclerView>(R.id.rvColor).adapter = colorAdapter
        // Position-to-colour mapping that must stay in step with colorList; a position above 8
        // matches no branch and changes nothing.
        colorAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> middleDoodleView.setColorParse("#000000")
                1 -> middleDoodleView.setColorParse("#FBFBFB")
                2 -> middleDoodleView.setColorParse("#FF6D00")
                3 -> middleDoodleView.setColorParse("#FF0000")
                4 -> middleDoodleView.setColorParse("#FFFF00")
                5 -> middleDoodleView.setColorParse("#99FF00")
                6 -> middleDoodleView.setColorParse("#00A2FF")
                7 -> middleDoodleView.setColorParse("#6500FF")
                8 -> middleDoodleView.setColorParse("#FF0090")
            }
        }
        // The window is shown and its content then set GONE, so later toggles only change
        // visibility. The colour grid starts INVISIBLE, while the tool buttons set it GONE or
        // VISIBLE.
        FloatWindow.get("functionView2").show()
        view2.rootView.visibility = View.GONE
        view2.findViewById<RecyclerView>(R.id.rvColor).visibility = View.INVISIBLE
        // The camera icon takes a screenshot through a fresh projection request.
        click(view2.findViewById<ImageView>(R.id.v2_camera)) {
            screenShots()
        }
        // The three tool buttons are mutually exclusive: each selects itself, deselects the other
        // two, and sets whether the doodle view erases. Only the colour button shows the grid.
        click(view2.findViewById<ImageView>(R.id.v2_paint)) {
            view2.findViewById<ImageView>(R.id.v2_paint).isSelected = true
            view2.findViewById<ImageView>(R.id.v2_clear).isSelected = false
            view2.findViewById<ImageView>(R.id.v2_color).isSelected = false
            view2.findViewById<RecyclerView>(R.id.rvColor).visibility = View.GONE
            middleDoodleView.setDeletable(false)
        }
        click(view2.findViewById<ImageView>(R.id.v2_clear)) {
            view2.findViewById<ImageView>(R.id.v2_paint).isSelected = false
            view2.findViewById<ImageView>(R.id.v2_clear).isSelected = true
            view2.findViewById<ImageView>(R.id.v2_color).isSelected = false
            view2.findViewById<RecyclerView>(R.id.rvColor).visibility = View.GONE
            middleDoodleView.setDeletable(true)
        }
        click(view2.findViewById<ImageView>(R.id.v2_color)) {
            toast("颜色")
            view2.findViewById<ImageView>(R.id.v2_paint).isSelected = false
            view2.findViewById<ImageView>(R.id.v2_clear).isSelected = false
            view2.findViewById<ImageView>(R.id.v2_color).isSelected = true
            view2.findViewById<RecyclerView>(R.id.rvColor).visibility = View.VISIBLE
            middleDoodleView.setDeletable(false)
        }

        click(view2.findViewById<ImageView>(R.id.v2_cancel)) {
            showFunction2(false)
            showFunction2Small(true)
        }
        // The small window's size is taken from paintSmallLayout's layout params as declared in
        // its layout.
        view2_small = LayoutInflater.from(context).inflate(R.layout.layout_function_view2_small, null)
        view2_small.rootView.visibility = View.GONE
        FloatWindow.with(BaseApplication.mContext)
            .setWidth(view2_small.findViewById<RelativeLayout>(R.id.paintSmallLayout).layoutParams.width)               //设置控件宽高
            .setHeight(view2_small.findViewById<RelativeLayout>(R.id.paintSmallLayout).layoutParams.height)
            .setView(view2_small)
            .setX(0, 0F)                  //设置控件初始位置
            .setY(1, 0.5F)              //设置控件初始位置
            .setDesktopShow(true)         //设置系统浮窗，需要配置权限
            .setTag("functionView2_small")
            .build()
        click(view2_small.findViewById<ImageView>(R.id.paintSmall)) {
            showFunction2Small(false)
            showFunction2(true)
        }
    }

    /**
     * Builds the expanded recording-controls window and the small launcher window; both start GONE
     * and switch through showFunction1 and showFunction1Small.
     */
    private fun initFunction1View() {
        Log.d("test", "初始化方法被调用initFunction1View ")
        view1 = LayoutInflater.from(context).inflate(R.layout.layout_function_view1_recording, null)
        view1.rootView.visibility = View.GONE
        // Ending a recording goes through executeCapturing, which stops and uploads when mRecorder
        // is set.
        click(view1.findViewById<RelativeLayout>(R.id.endRecord)) {
            executeCapturing()
        }
        click(view1.findViewById<RelativeLayout>(R.id.stopRecord)) {
        }

        click(view1.findViewById<RelativeLayout>(R.id.screenShots)) {
            screenShots()
        }
        click(view1.findViewById<ImageView>(R.id.ivCancelVideo)) {
            showFunction1Small(true)
            showFunction1(false)
        }
        FloatWindow.with(BaseApplication.mContext)
            .setWidth(view1.findViewById<LinearLayout>(R.id.rootLayout_r).layoutParams.width)               //设置控件宽高
            .setHeight(view1.findViewById<LinearLayout>(R.id.rootLayout_r).layoutParams.height)
            .setX(0, 0.3F)                  //设置控件初始位置
            .setY(1, 0.8F)              //设置控件初始位置
            .setDesktopShow(true)         //设置系统浮窗，需要配置权限
            .setView(view1)
            .setTag("functionView1_recording")
            .setViewStateListener(FloatViewStateListener())
            .build()
        view1_small = LayoutInflater.from(context).inflate(R.layout.layout_function_view1_small, null)
        // Must come after view1_small is inflated, because updateViewStatus sets the visibility of
        // its child views.
        updateViewStatus()
        view1_small.rootView.visibility = View.GONE
        FloatWindow.with(BaseApplication.mContext)
            .setWidth(view1_small.findViewById<RelativeLayout>(R.id.videoSmallLayout).layoutParams.width)               //设置控件宽高
            .setHeight(view1_small.findViewById<RelativeLayout>(R.id.videoSmallLayout).layoutParams.height)
            .setView(view1_small)
            .setX(0, 0.8F)                  //设置控件初始位置
            .setY(1, 0.5F)              //设置控件初始位置
            .setDesktopShow(true)         //设置系统浮窗，需要配置权限
            .setTag("functionView1_small")
            .build()
        // Start and end both call executeCapturing, which decides on mRecorder; updateViewStatus
        // shows only one of the two buttons at a time.
        click(view1_small.findViewById<ImageView>(R.id.startRecord_small)) {
            executeCapturing()

        }
        click(view1_small.findViewById<ImageView>(R.id.endRecord_small)) {
            executeCapturing()
        }
        click(view1_small.findViewById<ImageView>(R.id.screenShots_small)) {
            screenShots()
        }
        // Local flag captured by the listener; it starts false on every build, whatever visibility
        // video_tool has in its layout.
        var isTool = false
        view1_small.findViewById<View>(R.id.clickView).setOnClickListener {v ->
            Log.d(TAG, "initFunction1View: +++++++++++$isTool")
            if (isTool) {
                view1_small.findViewById<LinearLayout>(R.id.video_tool).visibility = View.GONE
                isTool = false
            } else {
                view1_small.findViewById<LinearLayout>(R.id.video_tool).visibility = View.VISIBLE
                isTool = true
            }
        }
    }

    /* 开始或结束屏幕录制 */
    private fun executeCapturing() {
        // A single entry point toggles recording. With no recorder, missing permissions lead to
        // requestPermissions, whose grant callback calls this method again. With no projection,
        // the system consent screen is opened and recording continues in onActivityResult.
        // Otherwise capture starts at once, or the countdown overlay is shown and initAnim's
        // finish listener starts it.
        if (mRecorder != null) {
            /* 结束采集屏幕 */
            stopRecordingAndOpenFile(BaseApplication.mContext)
        } else {
            /* 确定所需权限 */
            if (hasPermissions()) {
                if (mMediaProjection == null) {
                    requestMediaProjection()
                } else {
                    Logger.d("test", "开始录屏  ${SaveUtil.delayTime}")
                    if (SaveUtil.delayTime == 0) {
                        startCapturing(mMediaProjection)
                    } else {
                        CountDownAnimUtil.clickAnimal()
                        showFunction4(true)
                    }
                }
            } else {
                requestPermissions()
            }
        }
        // Runs on every path; when a projection was only requested, mRecorder is still null and
        // the idle controls stay.
        updateViewStatus()
    }

    /* 采集屏幕画面并且存储录制的视频 */
    private fun startCapturing(mediaProjection: MediaProjection?) {

        // Does nothing without a projection, so callers need not check.
        if (mediaProjection == null) {
            return
        }
        toast("开始录制")

        //获取要录制的屏幕画面参数
        val video = createVideoConfig()
        //获取录制的声音参数(有可能不录声音)
        val audio = createAudioConfig()


        // A null video config aborts before any file or display is created.
        if (video == null) {

            toast(getString(R.string.create_screenRecorder_failure))
            return
        }



        val dir = getSavingDir()
        // If the Movies/Screenshots folder cannot be created, recording stops here; cancelRecorder
        // has no effect because mRecorder is not yet set.
        if (!dir.exists() && !dir.mkdirs()) {
            cancelRecorder()
            return
        }

        // Locale.US keeps the digits ASCII. A landscape standard-quality take is named
        // Screenshots-<yyyyMMdd-HHmmss>-1280x720.mp4.
        val format = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)
        val file = File(dir, "Screenshots-${format.format(Date())}-${video.width}x${video.height}.mp4")
        Log.d("@@", "Create recorder with :$video \n $audio\n $file")
        /**
         * 创建屏幕管理对象 分配资源等
         * @param mediaProjection , video, audio, file 用这些参数
         */
        mRecorder = newRecorder(mediaProjection, video, audio, file)
        // Permissions are checked again after the recorder exists; on failure cancelRecorder
        // toasts and clears it.
        if (hasPermissions()) {
            startRecorder()
        } else {
            cancelRecorder()
        }

        updateViewStatus()
    }

    /**
     * A new callback object comes with each recorder, so startTime starts at 0 for every
     * recording.
     */
    private fun newRecorder(mediaProjection: MediaProjection, video: VideoEncodeConfig, audio: AudioEncodeConfig?, output: File): ScreenRecorder {
        val display: VirtualDisplay? = getOrCreateVirtualDisplay(mediaProjection, video)
        val r = ScreenRecorder(video, audio, display, output.absolutePath)
        r.setCallback(object : ScreenRecorder.Callback {
            var startTime: Long = 0

            override fun onStop(error: Throwable?) {
                // The UI reset runs on the main thread. stopRecorder can run twice for one stop,
                // which is harmless because quit runs only when mRecorder is set and unregister
                // failures are swallowed.
                activity?.runOnUiThread { stopRecorder(); updateViewStatus() }
                if (error != null) {
                    toast("Recorder error ! See logcat for more details")
                    error.printStackTrace()
                    // A failed recording's file is deleted; a good one is announced to the media
                    // scanner so it appears in galleries.
                    output.delete()
                } else {
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setData(Uri.fromFile(output))
                    context?.sendBroadcast(intent)
                }
            }

            override fun onStart() {
                mNotifications?.recording(0)
            }

            // Elapsed time in milliseconds since the first frame: with a first timestamp of
            // 5,000,000 µs and a current one of 8,500,000 µs, (8,500,000 − 5,000,000) / 1000 =
            // 3500.
            override fun onRecording(presentationTimeUs: Long) {
                if (startTime <= 0) {
                    startTime = presentationTimeUs
                }
                val time = (presentationTimeUs - startTime) / 1000
                mNotifications?.recording(time)
            }
        })
        return r
    }

    /**
     * A single virtual display is reused across recordings; it is created with no surface and a
     * density of 1.
     */
    private fun getOrCreateVirtualDisplay(mediaProjection: MediaProjection, config: VideoEncodeConfig): VirtualDisplay? {
        if (mVirtualDisplay == null) {
            mVirtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder-display0",
                config.width, config.height, 1 /*dpi*/,
                //屏幕虚拟显示标志
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                null /*Surface*/, null, null)
        } else {
            // resize if size not matched
            val size = Point()
            mVirtualDisplay?.display?.getSize(size)
            // A size mismatch, including a portrait/landscape swap such as 720×1280 after
            // 1280×720, resizes the display instead of creating a new one.
            if (size.x != config.width || size.y != config.height) {
                mVirtualDisplay?.resize(config.width, config.height, 1)
            }
        }
        return mVirtualDisplay
    }

    private fun getSavingDir(): File {
        // Recordings go to the public Movies directory, in a Screenshots subfolder.
        return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Screenshots")
    }

    private fun requestMediaProjection() {
        Log.d("test", "调用方法 requestMediaProjection")
        // The consent result comes back with request code REQUEST_MEDIA_PROJECTION (1). Because it
        // is started from the activity, this fragment's onActivityResult sees it only if the host
        // activity passes it on.
        val captureIntent = mMediaProjectionManager!!.createScreenCaptureIntent()
        activity?.startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION)
    }

    private fun screenShots() {
        Log.d("test", "调用方法 screenShots")
        if (hasPermissions()) {
            // Every screenshot asks for a new projection under EVENT_SCREENSHOT (22);
            // screenShotsResult stops it after one capture.
            var captureIntent = mMediaProjectionManager!!.createScreenCaptureIntent()
            activity?.startActivityForResult(captureIntent, EVENT_SCREENSHOT)
        } else
            requestPermissions()
    }

    /**
     * 音频
     */
    private fun createAudioConfig(): AudioEncodeConfig? {
        // With audio off, null is returned and the recorder gets no audio track. Otherwise the
        // settings are AAC Main profile, 44100 Hz, mono, 80000 bit/s on the named software
        // encoder.
        val audio = SaveUtil.audio
        Log.d("test", "配置 audio" + audio)
        if (!audio) return null
        val codec = getSelectedAudioCodec()
        if (codec == null) {
            return null
        }
        val bitrate = getSelectedAudioBitrate()
        val samplerate = getSelectedAudioSampleRate()
        val channelCount = getSelectedAudioChannelCount()
        val profile = getSelectedAudioProfile()
        return AudioEncodeConfig(codec, MediaFormat.MIMETYPE_AUDIO_AAC, bitrate, samplerate, channelCount, profile)
    }

    /**
     * 视频
     */
    private fun createVideoConfig(): VideoEncodeConfig? {
        // Resolution comes from SaveUtil.video and frame rate from SaveUtil.frames. Bitrate
        // (800000), key-frame interval (1 s) and codec are fixed, and the profile level is null.
        val codec = getSelectedVideoCodec()
        if (codec == null) {
            // no selected codec ??
            return null
        }
        Log.d("test", "设置 codec:" + codec)

        val iframe = getSelectedIFrameInterval()
        Log.d("test", "设置 iframe:" + iframe)
        val bitrate = getSelectedVideoBitrate()
        Log.d("test", "设置 bitrate:" + bitrate)
        val framerate = getSelectedFramerate()
        Log.d("test", "设置 framerate:" + framerate)
        val orientation = isLandscape()
        Log.d("test", "设置 isLandscape:" + orientation)
        val selectedWithHeight = getSelectedWithHeight()
        // The pair is stored wide-side first and reordered by orientation: quality 2 gives
        // 1280×720 in landscape and 720×1280 in portrait.
        val width = selectedWithHeight.get(if (orientation) 0 else 1)
        val height = selectedWithHeight.get(if (orientation) 1 else 0)
        Log.d("test", "设置 width:" + width)
        Log.d("test", "设置 height:" + height)
        val profileLevel = getSelectedProfileLevel()
        return VideoEncodeConfig(width, height, bitrate, framerate, iframe, codec, MediaFormat.MIMETYPE_VIDEO_AVC, profileLevel)
    }


    /* 编码和采样率 */
    private fun getSelectedAudioProfile(): Int {
        return MediaCodecInfo.CodecProfileLevel.AACObjectMain
    }

    private fun getSelectedAudioSampleRate(): Int {
        return 44100
    }

    private fun getSelectedAudioChannelCount(): Int {
        return 1
    }

    private fun getSelectedAudioBitrate(): Int {
        return 80000
    }

    private fun getSelectedAudioCodec(): String {
        return "OMX.google.aac.encoder"
    }

    /* 单位:fps 帧数 */
    private fun getSelectedFramerate(): Int {
       // Frame rate comes straight from settings, with no check on its range here.
       return SaveUtil.frames
    }

    /* 关键帧间隔 */
    private fun getSelectedIFrameInterval(): Int {
        return 1
    }

    /* 编码档次 */
    private fun getSelectedProfileLevel(): MediaCodecInfo.CodecProfileLevel? {
        return null
    }

    /* 是否横屏 */
    private fun isLandscape(): Boolean {
        // Only a stored value of exactly 1 means landscape; every other value records in portrait.
        return SaveUtil.orientation == 1
    }

    private fun getSelectedWithHeight(): IntArray {
        val video = SaveUtil.video
        // Values 1, 2 and 3 choose 480×360, 1280×720 and 1920×1080; any other value falls back to
        // 1280×720.
        return when (video) {
            1 -> intArrayOf(480, 360)
            2 -> intArrayOf(1280, 720)
            3 -> intArrayOf(1920, 1080)
            else -> intArrayOf(1280, 720)
        }
    }

    /* 视频编码格式 */
    private fun getSelectedVideoCodec(): String? {
        return "OMX.google.h264.encoder"
    }

    private fun getSelectedVideoBitrate(): Int {
        return 800000
    }

    /* 停止录制回调监听 */
    private val mProjectionCallback: MediaProjection.Callback = object : MediaProjection.Callback() {
        // Called when the system ends the recording projection; it stops a running recorder. It is
        // registered in onActivityResult and unregistered in onDestroy.
        override fun onStop() {
            if (mRecorder != null) {
                stopRecorder()
            }
        }
    }

    private fun stopRecorder() {
        // Clears the recording notification, quits the recorder and drops the reference. mRecorder
        // being null is what every other method reads as "not recording".
        mNotifications!!.clear()
        if (mRecorder != null) {
            mRecorder!!.quit()
        }
        mRecorder = null
        // unregisterReceiver throws when the receiver is not registered; the catch swallows that,
        // so calling this method with no recording running does not throw. If the first call
        // throws, the second is skipped.
        try {
            BaseApplication.mContext.unregisterReceiver(mStopActionReceiver)
            BaseApplication.mContext.unregisterReceiver(mLockScreenReceiver)
        } catch (ignored: Exception) {
        }
    }

    private fun updateViewStatus() {
        if (mRecorder != null) {
            tvRecordStatus.setText("结束录制")
            chronometer.visibility = View.VISIBLE
            // The base is reset to now on every call, so intervalTime is always 0 and the format
            // becomes "00:%s". Five seconds in, it reads 00:00:05. Any later call while recording
            // restarts both chronometers from zero.
            chronometer.base = SystemClock.elapsedRealtime()
            // 换算成分钟
            val intervalTime = (SystemClock.elapsedRealtime() - chronometer.base) / 1000 / 60
            chronometer.format = "0$intervalTime:%s"
            chronometer.start()
            view1_small.findViewById<ImageView>(R.id.startRecord_small).visibility = View.GONE
            view1_small.findViewById<ImageView>(R.id.videoSmall).visibility = View.GONE
            view1_small.findViewById<LinearLayout>(R.id.lv_time).visibility = View.VISIBLE
            view1_small.findViewById<ImageView>(R.id.endRecord_small).visibility = View.VISIBLE
            view1_small.findViewById<Chronometer>(R.id.small_chronometer).base = SystemClock.elapsedRealtime()
            view1_small.findViewById<Chronometer>(R.id.small_chronometer).format = "%s"
            view1_small.findViewById<Chronometer>(R.id.small_chronometer).start()
        } else {
            // Idle state: start button and video icon are shown, end button and timer hidden, and
            // both chronometers stopped.
            tvRecordStatus.setText("开始录制")
            chronometer.visibility = View.GONE
            tvRecordStatus.visibility = View.VISIBLE
            chronometer.format = "RECORD"
            chronometer.stop()
            view1_small.findViewById<ImageView>(R.id.startRecord_small).visibility = View.VISIBLE
            view1_small.findViewById<ImageView>(R.id.endRecord_small).visibility = View.GONE
            view1_small.findViewById<ImageView>(R.id.videoSmall).visibility = View.VISIBLE
            view1_small.findViewById<LinearLayout>(R.id.lv_time).visibility = View.GONE
            view1_small.findViewById<Chronometer>(R.id.small_chronometer).stop()
        }
    }

    /* 判断权限是否开通 */
    private fun hasPermissions(): Boolean {
        // Requires write storage permission, plus record-audio when audio is enabled.
        val pm = BaseApplication.mContext.packageManager
        val packageName = BaseApplication.mContext.packageName
        val granted = PackageManager.PERMISSION_GRANTED
        // Android 6 permission check
        val audioPermission = if (SaveUtil.audio) pm.checkPermission(Manifest.permission.RECORD_AUDIO, packageName) else granted

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the bitwise or equals 0 only
        // when both are granted: 0 or -1 gives -1.
        return pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName)
            .or(audioPermission) == granted

    }

    /**
     * Asks for all four permissions. On grant it re-enters executeCapturing, which starts the
     * recording flow; on denial nothing happens.
     */
    private fun requestPermissions() {
        /* 判断是否开通录音和存储权限，为开通情况下请求权限 */

        AndPermission.with(activity)
            .runtime()
            .permission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA,
            )
            .onGranted { permissions ->
                executeCapturing()
            }
            .onDenied { permissions ->
                // Storage permission are not allowed.
            }
            .start()


    }

    private fun cancelRecorder() {
        // Does nothing when no recorder exists; otherwise it toasts a cancel message and stops the
        // recorder.
        if (mRecorder == null) return
        toast(getString(R.string.permission_denied_screen_recorder_cancel))
        stopRecorder()
    }

    private fun startRecorder() {
        if (mRecorder == null) return
        // The receivers are registered only after the recorder starts, and stopRecorder
        // unregisters them. The stop receiver is not exported, so it takes only broadcasts from
        // this app, such as the shake action.
        mRecorder!!.start()
        ContextCompat.registerReceiver(BaseApplication.mContext, mStopActionReceiver, IntentFilter(ACTION_STOP),
            ContextCompat.RECEIVER_NOT_EXPORTED)
        BaseApplication.mContext.registerReceiver(mLockScreenReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    private fun stopRecordingAndOpenFile(context: Context) {
        Log.d(TAG, "stopRecordingAndOpenFile: ++++++++++++++++++++1")
        if (mRecorder == null) return
        toast("停止录制")
        // The saved path is read before stopRecorder clears mRecorder; reversing these two steps
        // would lose the path.
        var file = File(mRecorder!!.getSavedPath())
        stopRecorder()

        // The VM policy is replaced with an empty one only for the upload call, and the finally
        // block restores the previous policy even if upload throws.
        val vmPolicy = StrictMode.getVmPolicy()
        try {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            UploadService.upload(context, file)
        } finally {
            StrictMode.setVmPolicy(vmPolicy)
        }
    }

    /**
     * Uploads a file to ApiConfig.requestUploadVideo with OkHttpUtils. On success the response is
     * parsed as UploadVideoResponse and its result is toasted; errors are only logged. The
     * JSONObject is created empty and only logged, not sent.
     */
    private fun viewResult(file: File) {

        val json = JSONObject()


        Logger.d("test", "上传视频 json:$json")

        OkHttpUtils
            .getInstance()
            .uploadFile(ApiConfig.requestUploadVideo,
                null,
                file,
                object :  OkHttpUtils.HttpCallBack{

                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "上传视频 data:$data")
                        val response =   Gson().fromJson<UploadVideoResponse>(data.toString() , UploadVideoResponse::class.java)
                        val result = response.result
                        toast(result)
                    }

                    override fun onError(meg:String)  {
                        Logger.d("test", "上传视频 meg:$meg")

                    }
                })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Recording path: the projection is kept in mMediaProjection for later recordings, gets
        // the stop callback, and capture then follows the same delay rule as executeCapturing. A
        // null projection, for example after the user declines, ends here with a log line.
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            val mediaProjection: MediaProjection? = mMediaProjectionManager!!.getMediaProjection(resultCode, data)
            if (mediaProjection == null) {
                Log.e("@@", "media projection is null")
                return
            }
            mMediaProjection = mediaProjection
            mediaProjection.registerCallback(mProjectionCallback, Handler())
            if (SaveUtil.delayTime == 0) {
                startCapturing(mMediaProjection)
            } else {
                CountDownAnimUtil.clickAnimal()
                showFunction4(true)
            }


        }

        // Screenshot path: the projection is not stored. An empty callback is registered before a
        // virtual display is created, because some platform releases reject capture on a
        // projection with no callback.
        if (requestCode == EVENT_SCREENSHOT) {
            val mediaProjection: MediaProjection? = mMediaProjectionManager!!.getMediaProjection(resultCode, data)
            if (mediaProjection == null) {
                Log.e("@@", "media projection is null")
                return
            }
            mediaProjection.registerCallback(object : MediaProjection.Callback() {}, Handler())

            if (SaveUtil.delayTime == 0) {
                screenShotsResult(mediaProjection)
            } else {
                // The countdown setting delays the shot in seconds: a delay of 3 waits 3000 ms.
                Handler().postDelayed({ screenShotsResult(mediaProjection) }, SaveUtil.delayTime * 1000L)
            }


        }
    }

    //获取截屏的画面
    private fun screenShotsResult(mediaProjection: MediaProjection) {
        // Mirrors the real display into an ImageReader for one frame, saves it and then tears
        // everything down, so each screenshot uses its own projection.
        Log.e("whh0914", "captureScreen...")
        val displayMetrics = DisplayMetrics()
        val windowsManager =
            BaseApplication.mContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowsManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        Log.e("whh0914", "displayMetrics width=$width, height=$height")
        // PixelFormat.RGBA_8888 is passed where lint expects an ImageFormat constant, hence the
        // suppression. The reader holds at most 2 images.
        @SuppressLint("WrongConstant") val imageReader =
            ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
        val virtualDisplay: VirtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
            width,
            height,
            displayMetrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            imageReader.surface,
            null,
            null)
        // The 100 ms wait gives the mirror time to produce a frame. If none has arrived,
        // acquireLatestImage returns null and nothing is saved or toasted, but the cleanup still
        // runs.
        Handler().postDelayed({
            try {
                var bitmap: Bitmap? = null
                try {
                    image = imageReader.acquireLatestImage()
                    if (image != null) {
                        val planes = image!!.planes
                        val buffer: ByteBuffer = planes[0].buffer
                        val imageWidth: Int = image!!.width
                        val imageHeight: Int = image!!.height
                        val rowStride = planes[0].rowStride
                        val pixelStride = planes[0].pixelStride
                        // Rows can be longer than the visible pixels: with width 1080, pixelStride
                        // 4 and rowStride 4352, rowPadding is 4352 − 4320 = 32 bytes, and the
                        // bitmap is 1080 + 8 = 1088 pixels wide so copyPixelsFromBuffer can take
                        // the buffer as it is.
                        val rowPadding = rowStride - pixelStride * imageWidth
                        // 查看buffer结构,因为：
                        // Image is an image buffer. It is formatted as specified by its data acquisition or creation process.
                        // Buffer组成：width × height ✖ pixelSize + (rowImages -1 ) ✖ rowPadding  (rowImages = height)
                        // 补齐每行pading大小
                        val mRGBABitmap = Bitmap.createBitmap(imageWidth + rowPadding / pixelStride,
                            imageHeight,
                            Bitmap.Config.ARGB_8888)
                        mRGBABitmap.copyPixelsFromBuffer(buffer)
                        // Scaling to the same width and height produces a copy at identical size,
                        // which is saved and then recycled.
                        bitmap =
                            Bitmap.createScaledBitmap(mRGBABitmap, mRGBABitmap.width, mRGBABitmap.height, false)
                        Log.e("whh0914", "屏幕截图成功!")
                        toast("屏幕截图成功!")
                        BitmapUtil.saveBitmap(bitmap)
                        bitmap.recycle()
                    }
                } catch (e: Exception) {
                    Log.e("whh0914", "截图出现异常：$e")

                    toast("屏幕截图失败!")

                }
            } finally {
                // Cleanup runs whether or not capture worked: close the image and reader, release
                // the display, then stop the projection.
                if (image != null) {
                    image!!.close()
                }
                imageReader.close()
                virtualDisplay.release()
                imageReader.setOnImageAvailableListener(null, null)
                mediaProjection.stop()
            }
        }, 100)
    }


    /**
     * 销毁
     */
    override fun onDestroy() {
        // Tears down the recorder, camera, shake listener, the shared virtual display and the
        // recording projection, and unregisters the projection callback before stopping it.
        // stopRecorder here needs mNotifications from initView.
        super.onDestroy()
        stopRecorder()
        camera?.release()
        shakeListener?.stop()
        if (mVirtualDisplay != null) {
            mVirtualDisplay!!.setSurface(null)
            mVirtualDisplay!!.release()
            mVirtualDisplay = null
        }
        if (mMediaProjection != null) {
            mMediaProjection!!.unregisterCallback(mProjectionCallback)
            mMediaProjection!!.stop()
            mMediaProjection = null
        }
    }

    /**
     * 广播
     */
    private val mStopActionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Fires on ACTION_STOP, sent by the shake handler, and stops and uploads using the
        // receiver's context.
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("test", "接受广播，停止录制")

            if (ACTION_STOP == intent.action) {
                stopRecordingAndOpenFile(context)
            }
        }
    }
    /**
     * 锁屏启用状态
     */
    private val mLockScreenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Screen-off stops and uploads the recording unless SaveUtil.lockContinue is true; the !!
        // requires that setting to be non-null.
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("test", "接受广播，锁屏1")
            if (Intent.ACTION_SCREEN_OFF == intent.action) {
                Log.d("test", "接受广播，锁屏2")

                if (!SaveUtil.lockContinue!!) {
                    stopRecordingAndOpenFile(context)
                }
            }
        }
    }


    /**
     * 设置相机预览旋转
     *
     * @param activity the activity
     * @param cameraId the camera id
     * @param camera   the camera
     */
    fun setCameraDisplayOrientation(activity: Activity?, cameraId: Int, camera: Camera?) {
        // Rotates the preview to match the display. A front camera with orientation 270 at
        // rotation 0 gives 270, then (360 − 270) % 360 = 90 to undo the mirror. A back camera with
        // orientation 90 at rotation 90 gives (90 − 90 + 360) % 360 = 0. Returns without change if
        // activity or camera is null.
        if (activity == null || camera == null) return
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation = activity.windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        var result: Int
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360
            result = (360 - result) % 360 // compensate the mirror
        } else {
            // back-facing
            result = (info.orientation - degrees + 360) % 360
        }
        camera.setDisplayOrientation(result)
    }

    /**
     * These lateinit views are assigned only in initFloat's builders; any show function reached
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var view1: View //小浮层
    private lateinit var view1_small: View
    private lateinit var view2: View //中间画板浮层
    private lateinit var view2_small: View
    internal lateinit var view3: View //摄像头浮层
    private lateinit var view4: View //动画浮层

    private lateinit var tvRecordStatus: TextView
    private lateinit var chronometer: Chronometer
    private var myCamera: Camera? = null

    /**
     * Nine spans, so the nine colours sit in one row. It is built when the fragment is
     * constructed, using the application context.
     */
    private var gridLinearLayout = GridLayoutManager(BaseApplication.mContext, 9)
    private val colorList = mutableListOf<Int>()
    private val colorAdapter = ColorAdapter()
    private var time: TimeCount? = null

    /**
     * With 4000 ms and 1000 ms steps the first tick sees about 3999 ms, so the truncated toasts
     * read 3, 2, 1 before onFinish starts capture.
     */
    inner class TimeCount(m1: Long, c: Long) : CountDownTimer(m1, c) {

        override fun onTick(millisUntilFinished: Long) {
            var countdown = millisUntilFinished / 1000
            Log.d("test", "倒计时：millisUntilFinished：" + countdown)
            toast(countdown.toString())
        }

        override fun onFinish() {
            Log.d("test", "TimeCount onFinish")
            executeCapturing()

        }
    }

    /** 相机前后 */
    private val FRONT = 1
    /**
     * FRONT is 1 and BACK is 2. currentCameraType starts as FRONT, so the first camera window asks
     * for the front camera. The default ids 0 and 1 are overwritten by every openCamera call.
     */
    private val BACK = 2
    private var currentCameraType = FRONT
    private var frontCameraId = 0
    private var backCameraId = 1

    /** 唯一请求码 */
    // 视频
    private val REQUEST_MEDIA_PROJECTION = 1
    // 权限
    private val REQUEST_PERMISSIONS = 2
    /**
     * The same action string is used by the shake sender and the stop receiver's filter; changing
     * one means changing both.
     */
    private val ACTION_STOP = "com.elvilia.kedou.action.STOP"
    // 截屏
    private val EVENT_SCREENSHOT = 22
    /**
     * Set in createView3 from the camera count; decides whether the switch button shows.
     */
    private var cameranum = 1

    /** 权限 */
    private val permissionArray = arrayOf(// 列出全部权限名
        Manifest.permission.WRITE_EXTERNAL_STORAGE,  // 读写存储
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO    // 录音
    )
    /** 请求权限list */
    private var mPermissionList: ArrayList<String> = ArrayList()

    /**
     * 初始化权限
     */
    private fun initPermission() {
        // Collects the permissions not yet granted. If any is missing, the full permissionArray is
        // requested under code 666, not just the missing ones.
        mPermissionList.clear() //清空没有通过的权限
        //逐个判断权限是否已通过
        for (element in permissionArray) {
            if (!PermissionUtils.checkPhonePermission(activity!!, element)) {
                mPermissionList.add(element)
            }
        }
        // 如果列表为空，证明已经通过了全部权限
        if (mPermissionList.isNotEmpty()) {
            // 请求权限方法
            PermissionUtils.requestPermissions(activity!!, permissionArray, 666)
        }

    }

    /**
     * mRecorder is non-null from startCapturing until stopRecorder. mMediaProjection and
     * mVirtualDisplay live across recordings until onDestroy. image holds only the screenshot
     * frame being processed.
     */
    private var mRecorder: ScreenRecorder? = null
    private var mMediaProjection: MediaProjection? = null
    private var image: Image? = null
    private var mVirtualDisplay: VirtualDisplay? = null
    private var mMediaProjectionManager: MediaProjectionManager? = null
    private var mNotifications: Notifications? = null

    /* 震动服务Vibrator */
    private var mVibrator: Vibrator? = null
    /**
     * Kept so onDestroy can stop it.
     */
    private var shakeListener: ShakeListener? = null

    /**
     * Returns a fresh fragment with no arguments.
     */
    companion object {
        fun newInstance() =
            Home1Fragment()
    }
}
