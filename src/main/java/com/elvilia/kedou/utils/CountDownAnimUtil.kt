package com.elvilia.kedou.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout

/** 录屏前的倒计时动画：从 SaveUtil.delayTime 秒数起每秒显示一个数字，结束后回调 */
object CountDownAnimUtil {
    interface OnFinishListener {
        fun finish()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var imageView: ImageView? = null
    private var layout: RelativeLayout? = null
    private var listener: OnFinishListener? = null
    private var session = 0

    fun initAnimal(iv: ImageView, rl: RelativeLayout): CountDownAnimUtil {
        session++
        imageView?.clearAnimation()
        imageView = iv
        layout = rl
        listener = null
        return this
    }

    fun setOnFinishListener(listener: OnFinishListener) {
        this.listener = listener
    }

    fun clickAnimal() {
        val iv = imageView ?: return
        layout?.visibility = View.VISIBLE
        show(iv, SaveUtil.delayTime, ++session)
    }

    private fun show(iv: ImageView, number: Int, current: Int) {
        if (current != session) return
        if (number <= 0) {
            iv.setImageDrawable(null)
            layout?.visibility = View.GONE
            listener?.finish()
            return
        }
        iv.setImageBitmap(digit(iv, number))
        iv.startAnimation(AnimationSet(true).apply {
            addAnimation(ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f))
            addAnimation(AlphaAnimation(1f, 0.2f))
            duration = 1000
        })
        handler.postDelayed({ show(iv, number - 1, current) }, 1000)
    }

    private fun digit(iv: ImageView, number: Int): Bitmap {
        val size = (120 * iv.resources.displayMetrics.density).toInt()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = size * 0.8f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
            setShadowLayer(6f, 0f, 0f, Color.BLACK)
        }
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also {
            Canvas(it).drawText(number.toString(), size / 2f, size / 2f - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }
}
