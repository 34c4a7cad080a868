package com.elvilia.kedou.ui.activity.home

import com.talvanix.supersend.utils.Logger
import com.yhao.floatwindow.ViewStateListener

/**
 * Only logs each window state change; nothing else depends on it.
 */
class FloatViewStateListener internal constructor() : ViewStateListener {
    override fun onPositionUpdate(x: Int, y: Int) {
        Logger.d("ViewStateListener", "onPositionUpdate x：$x y: $y ")
    }

    override fun onShow() {
        Logger.d("ViewStateListener", "onShow")
    }

    override fun onHide() {
        Logger.d("ViewStateListener", "onHide")
    }

    override fun onDismiss() {
        Logger.d("ViewStateListener", "onDismiss")
    }

    override fun onMoveAnimStart() {
        Logger.d("ViewStateListener", "onMoveAnimStart")
    }

    override fun onMoveAnimEnd() {
        Logger.d("ViewStateListener", "onMoveAnimEnd")
    }

    override fun onBackToDesktop() {
        Logger.d("ViewStateListener", "onBackToDesktop")
    }
}
