/*
 * Shows grouped video records, with one row per DataBean: a time heading above a nested list of
 * that group's records. Each bind builds a fresh PublicRecordAdapter from the current isPublish
 * value and the group's list. Taps inside the nested list are passed outward together with the
 * group's position, so callers receive a group index and a record index.
 */
package com.elvilia.kedou.ui.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvilia.kedou.R
import com.elvilia.kedou.bean.VideoListResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VideoListAdapter : BaseQuickAdapter<VideoListResponse.DataBean, BaseViewHolder>(R.layout.item_rv_video_list), LoadMoreModule {

    /**
     * Read on each bind, so changing it only affects rows bound afterwards unless the adapter is
     * refreshed.
     */
    var isPublish = false
    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataBean) {
        holder.setText(R.id.tvTime, item.time)
        val recyclerView = holder.getView<RecyclerView>(R.id.rvRecoder)
        // A new layout manager and inner adapter are created on every bind, so a recycled row
        // keeps no inner state from its previous group.
        recyclerView.layoutManager = LinearLayoutManager(context)
        val publicRecordAdapter = PublicRecordAdapter(isPublish)
        publicRecordAdapter.setList(item.list)
        recyclerView.adapter = publicRecordAdapter
        // The inner listeners are always set, so the inner adapter always wires its taps; the
        // outer listener is checked only when a tap happens, so it can be set after binding.
        publicRecordAdapter.setOnItemClickListener(object :PublicRecordAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View) {
                // Passes the group position first and the record position second: the third record
                // of the second group reports (1, 2, view).
                mOnItemClickListener?.onItemClick(holder.layoutPosition,pos,view)
            }

        })
        publicRecordAdapter.setOnLayoutListener(object :PublicRecordAdapter.OnLayoutListener {
            override fun onItemClick(pos: Int, view: View) {
                mOnLayoutListener?.onItemClick(holder.layoutPosition,pos,view)
            }

        })
    }


    private var mOnItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int, pos: Int, view: View)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    private var mOnLayoutListener: OnLayoutListener? = null

    interface OnLayoutListener {
        fun onItemClick(position: Int, pos: Int, view: View)
    }

    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }
}
