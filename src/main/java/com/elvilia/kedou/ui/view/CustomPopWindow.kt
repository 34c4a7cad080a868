package com.elvilia.kedou.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** 对 PopupWindow 的简单封装，用构建器配置后弹出 */
class CustomPopWindow private constructor(private val popupWindow: PopupWindow) {

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        popupWindow.showAtLocation(parent, gravity, x, y)
        return this
    }

    fun dissmiss() {
        popupWindow.dismiss()
    }

    class PopupWindowBuilder(private val context: Context?) {
        private var view: View? = null
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var listener: PopupWindow.OnDismissListener? = null
        private var animationStyle = -1

        fun setView(view: View) = apply { this.view = view }

        fun size(width: Int, height: Int) = apply {
            this.width = width
            this.height = height
        }

        fun setOnDissmissListener(listener: PopupWindow.OnDismissListener) = apply { this.listener = listener }

        fun setAnimationStyle(style: Int) = apply { animationStyle = style }

        fun create() = CustomPopWindow(PopupWindow(view ?: View(context), width, height, true).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            animationStyle = this@PopupWindowBuilder.animationStyle
            setOnDismissListener(listener)
        })
    }
}
