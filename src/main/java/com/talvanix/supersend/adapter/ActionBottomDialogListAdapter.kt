/*
 * Shows a list of strings in a RecyclerView as full-width Buttons created in code. Each tap
 * reports the button and its position to the listener held by ActionBottomDialog, then dismisses
 * the Dialog passed in. The list is kept by reference, so changes to it show only after the
 * adapter is notified.
 */
package com.talvanix.supersend.adapter

import android.app.Dialog
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.elvilia.kedou.base.BaseActivity
import com.talvanix.supersend.top.click
import com.talvanix.supersend.viewcustom.ActionBottomDialog

/** 底部弹窗的选项列表：点击选项交给弹窗的 OnClickItemListener 并关闭弹窗 */
class ActionBottomDialogListAdapter(
    private val activity: BaseActivity,
    private val list: MutableList<String>,
    private val dialog: ActionBottomDialog,
    private val d: Dialog
) : RecyclerView.Adapter<ActionBottomDialogListAdapter.Holder>() {

    class Holder(val button: Button) : RecyclerView.ViewHolder(button)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(Button(activity).apply {
        /**
         * RecyclerView.LayoutParams is used so the RecyclerView accepts the view; width fills the
         * list and height wraps the button text.
         */
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.button.text = list[position]
        // The listener is replaced on every bind, so a recycled holder reports only its newest
        // item.
        holder.button.click {
            // layoutPosition is read at tap time instead of capturing position, so the index
            // matches the current layout; with no listener set, the tap only dismisses.
            dialog.mOnClickItemListener?.onItemClick(it, holder.layoutPosition)
            d.dismiss()
        }
    }

    override fun getItemCount() = list.size
}
