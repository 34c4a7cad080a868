/*
 * Handles touches on the floating camera view and turns a drag into a resize. ACTION_DOWN stores
 * the press point in the shared AtomicReference holders, and ACTION_UP subtracts it from the
 * release point to get the drag offset. When either offset passes 10 pixels, the window tagged
 * "functionView3" is hidden and destroyed. The fragment's camera is stopped and released, and the
 * window's last x and y are saved on the fragment. About 10 ms later, createView3 is called with
 * the width and height each increased by the offset.
 */
package com.elvilia.kedou.ui.activity.home

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import com.talvanix.supersend.utils.Logger
import com.yhao.floatwindow.FloatWindow
import java.util.concurrent.atomic.AtomicReference

class CameraSizeTouchListener internal constructor(
    private val startX: AtomicReference<Float?>,
    private val startY: AtomicReference<Float?>,
    private val offsetX: AtomicReference<Float?>,
    private val offsetY: AtomicReference<Float?>,
    private val fragment: Home1Fragment,
    private val width: Int,
    private val height: Int
) : View.OnTouchListener {
    /**
     * Returns true for every event, including a null one, so this view consumes the whole gesture
     * and keeps receiving its events.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event ?: return true
         when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX.set(event.x)
                startY.set(event.y)
                Logger.d("OnTouchListener", "ACTION_DOWN  startX:${startX.get()}  startY:${startY.get()}")
            }

            MotionEvent.ACTION_UP -> {
                Logger.d("OnTouchListener", "ACTION_UP")
                Logger.d("OnTouchListener", "ACTION_MOVE  event.x:${event.x}    event.y: ${event.y}")

                // The offset is the release point minus the press point in view coordinates. For
                // example, a press at x 100 and a release at x 160 gives offsetX 60.
                offsetX.set(event.x - startX.get()!!)
                offsetY.set(event.y - startY.get()!!)
                Logger.d("OnTouchListener", "ACTION_MOVE  offsetX:${offsetX.get()}  offsetY:${offsetY.get()}")
                // A move of more than 10 pixels in any direction recreates the camera window at the new position
                if (offsetX.get()!! > 10 || offsetX.get()!! < -10 || offsetY.get()!! > 10 || offsetY.get()!! < -10) {
                    FloatWindow.get("functionView3").hide()
                    fragment.view3.rootView.visibility = View.GONE
                    fragment.camera!!.stopPreview()
                    fragment.camera!!.release()
                    // The position is read here because the window is destroyed two lines below.
                    fragment.floatCameraX = FloatWindow.get("functionView3").x
                    fragment.floatCameraY = FloatWindow.get("functionView3").y
                    FloatWindow.destroy("functionView3")

                    val handler = Handler()
                    // Posted on the current thread's queue. With width 300 and offsetX 60,
                    // createView3 receives 360 as its first argument.
                    handler.postDelayed({
                        fragment.createView3(
                            (width + offsetX.get()!!).toInt(),
                            (height + offsetY.get()!!).toInt(),true
                        )
                    }, 10)

                }
            }
        }
        return true
    }
}
