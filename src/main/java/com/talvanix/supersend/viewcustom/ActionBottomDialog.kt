/*
 * Shows a bottom-anchored dialog that lists the given strings in a RecyclerView and has a cancel
 * button that dismisses it. builder() copies the strings into mList, inflates the layout, creates
 * the Dialog and hands mList, this wrapper and the dialog to ActionBottomDialogListAdapter. It
 * then pins the window to the bottom-left at full width. Because dialog is lateinit, builder()
 * must run before show(), setCancelable() or setCanceledOnTouchOutside(), or those calls throw.
 */
package com.talvanix.supersend.viewcustom

import android.app.Dialog
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.talvanix.supersend.adapter.ActionBottomDialogListAdapter
import com.talvanix.supersend.top.click

class ActionBottomDialog(private val activity: BaseActivity) {

    /**
     * The same list instance is reused: builder() clears it and refills it, so every adapter it
     * creates shares this one list.
     */
    private var mList: MutableList<String> = arrayListOf()
    private lateinit var dialog: Dialog
    /**
     * Read once at construction; its width becomes the layout's minimum width in builder().
     */
    private var display: Display = activity.window.windowManager.defaultDisplay


    fun builder(list: List<String>): ActionBottomDialog {

        mList.clear()
        mList.addAll(list)
        // 获取Dialog布局
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_bottom_public, null)
        // 设置Dialog最小宽度为屏幕宽度
        view.minimumWidth = display.width
        // 获取自定义Dialog布局中的控件
        dialog = Dialog(activity, R.style.ActionBottomSheetDialogStyle)
        view.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(activity)
        // The adapter gets this wrapper and the dialog, so item rows can reach
        // mOnClickItemListener and dismiss the dialog.
        view.findViewById<RecyclerView>(R.id.rvList).adapter = ActionBottomDialogListAdapter(activity, mList, this, dialog)
        view.findViewById<Button>(R.id.btDialogCancel).click {
            dialog.dismiss()
        }

        // 定义Dialog布局和参数
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        // The !! throws if the dialog has no window. LEFT with BOTTOM anchors the dialog to the
        // bottom-left corner.
        dialogWindow!!.setGravity(Gravity.LEFT or Gravity.BOTTOM)
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val lp = dialogWindow.attributes
        // Zero offsets leave the window exactly at the gravity corner; the attributes must be
        // assigned back to take effect.
        lp.x = 0 // 新位置X坐标
        lp.y = 0 // 新位置Y坐标
        dialogWindow.attributes = lp
        return this
    }

    fun show() {
        dialog.show()
    }

    fun setCancelable(cancel: Boolean): ActionBottomDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): ActionBottomDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    interface OnClickItemListener {
        fun onItemClick(btDialog: Button, pos: Int)
    }

    /**
     * Null until setOnClickItemListener is called; it can be set before or after builder().
     */
    var mOnClickItemListener: OnClickItemListener? = null

    fun setOnClickItemListener(mOnClickItemListener: OnClickItemListener): ActionBottomDialog {
        this.mOnClickItemListener = mOnClickItemListener
        return this
    }

}
