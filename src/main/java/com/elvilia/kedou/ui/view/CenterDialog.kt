/*
 * Shows a centered dialog with a non-cyclic wheel of strings and hands the chosen index and text
 * to a listener. The init block caches the default display, and builder() then inflates the
 * layout, creates the Dialog and wires the wheel and both buttons. builder() must run before
 * show() or either setter, because they all use the lateinit dialog. The wheel listener writes num
 * and data, and Confirm reads them.
 */
package com.elvilia.kedou.ui.view

import android.app.Dialog
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.talvanix.supersend.top.click
import com.talvanix.supersend.utils.Logger

class CenterDialog(private val activity: BaseActivity) {
    private lateinit var dialog: Dialog
    private lateinit var display: Display

    private var mList: MutableList<String> = mutableListOf()
    var mOnClickItemListener: OnClickItemListener? = null
    /**
     * num and data start at 0 and the preset label, so confirming without scrolling sends that
     * label rather than mList[0]; both keep their values across later builder calls.
     */
    private var num: Int = 0
    private var data: String = "自动"
    fun builder(list: List<String>): CenterDialog {
        // Refills the same list the adapter wraps, so the wheel shows the new items.
        mList.clear()
        mList.addAll(list)
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.layout_dialog_center_public, null)

        view.minimumWidth = display.width
        dialog = Dialog(activity, R.style.ActionCenter)
        view.findViewById<TextView>(R.id.tvCancel).click {
            dialog.dismiss()
        }
        view.findViewById<WheelView>(R.id.wheelView).setCyclic(false)
        view.findViewById<WheelView>(R.id.wheelView).adapter = ArrayWheelAdapter(mList)
        view.findViewById<WheelView>(R.id.wheelView).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                data = mList[index]
                Logger.d("test", "++++++++++++++ data:" + data)
                num = index


            }
        })

        view.findViewById<TextView>(R.id.tvConfirm).click {
            // A listener must be set before Confirm is tapped, since the !! dereference throws
            // otherwise.
            mOnClickItemListener!!.onItemClick(num, data)
            dialog.dismiss()
        }

        dialog.setContentView(view)
        val window = dialog.window!! //获得dialog的window窗口
        window.setGravity(Gravity.CENTER) //设置dialog在屏幕中间
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT) //设置窗口宽高为包裹内容
        val lp = window.attributes //获得窗口的属性
        lp.x = 0
        lp.y = 0
        window.setAttributes(lp)

        // Runs after the wrap-content setLayout above and replaces it, so the window is 325dp
        // wide.
        dialog.window!!.setLayout(dip2px(325), LinearLayout.LayoutParams.WRAP_CONTENT)
        return this
    }

    private fun dip2px(dpValue: Int): Int {
        val scale = activity.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 325 * 2.75 =
        // 893.75, plus 0.5 is 894.25, which becomes 894.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Runs at construction, before any builder call, so display is set when builder reads its
     * width.
     */
    init {
        val windowManager = activity.window.windowManager
        val defaultDisplay = windowManager.defaultDisplay
        display = defaultDisplay
    }


    /**
     * Throws if builder() has not assigned dialog yet.
     */
    fun show() {
        dialog.show()
    }

    fun setCancelable(cancel: Boolean): CenterDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): CenterDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun setOnClickItemListener(mOnClickItemListener: OnClickItemListener): CenterDialog {
        this.mOnClickItemListener = mOnClickItemListener
        return this
    }

    interface OnClickItemListener {
        fun onItemClick(pos: Int, string: String)
    }
}
