package com.elvilia.kedou.ui.view

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.talvanix.supersend.utils.Logger

/** 摄像头预览：表面可用时把相机预览显示到自身上 */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs), SurfaceHolder.Callback {

    private var camera: Camera? = null
    private var surfaceReady = false

    init {
        holder.addCallback(this)
    }

    fun init(camera: Camera?) {
        this.camera = camera
        if (surfaceReady) showPreview()
    }

    private fun showPreview() {
        try {
            val c = camera ?: return
            c.setPreviewDisplay(holder)
            c.startPreview()
        } catch (e: Exception) {
            Logger.e("test", "相机预览失败: $e")
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        showPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        // 调用方可能已先 release() 了相机，此时 stopPreview 会抛异常
        runCatching { camera?.stopPreview() }
    }
}
