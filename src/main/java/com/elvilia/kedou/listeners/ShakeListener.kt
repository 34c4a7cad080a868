package com.elvilia.kedou.listeners

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

/** 摇一摇：加速度在两次采样间变化足够快时回调 */
class ShakeListener(context: Context?) : SensorEventListener {
    fun interface OnShakeListener {
        fun onShake()
    }

    private val sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private var listener: OnShakeListener? = null
    private var lastTime = 0L
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    fun setOnShakeListener(listener: OnShakeListener) {
        this.listener = listener
        // With no sensor service or no accelerometer, the listener is stored but never called.
        val manager = sensorManager ?: return
        manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            manager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val now = System.currentTimeMillis()
        val interval = now - lastTime
        // Samples closer together than 70 ms are dropped. The first sample compares against zero
        // values over a huge interval, so it never triggers.
        if (interval < MIN_INTERVAL_MS) return
        lastTime = now
        val (x, y, z) = event.values
        val dx = x - lastX
        val dy = y - lastY
        val dz = z - lastZ
        lastX = x
        lastY = y
        lastZ = z
        // The change is scaled per 10 s. A change of 3 over 100 ms gives 300, while about 21
        // within 70 ms is needed to pass 3000.
        if (sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000 > SPEED_THRESHOLD) listener?.onShake()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private companion object {
        const val MIN_INTERVAL_MS = 70
        const val SPEED_THRESHOLD = 3000
    }
}
