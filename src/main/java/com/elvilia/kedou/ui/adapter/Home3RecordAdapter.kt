/*
 * Binds recorded-video entries to item_rv_recoder rows, filling in the cover, title, creation
 * time, duration and size, with a placeholder for each missing value. Two optional callbacks are
 * kept in fields: one fires from the more button and one from the cover image. Both report the
 * row's current layout position and its tagView. Set the callbacks before rows are bound, because
 * convert only attaches a click handler when the matching field is already non-null.
 */
package com.elvilia.kedou.ui.adapter

import android.view.View
import android.widget.ImageView
import com.elvilia.kedou.R
import com.elvilia.kedou.bean.VideoListResponse
import com.elvilia.kedou.utils.DateUtil
import com.elvilia.kedou.utils.isNotNull
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.talvanix.supersend.top.click

/**
 * 录制
 */
class Home3RecordAdapter : BaseQuickAdapter<VideoListResponse.DataBean.ListBean, BaseViewHolder>(R.layout.item_rv_recoder), LoadMoreModule {

    /**
     * Checked in convert when a row is bound; a row bound while this is null gets no click handler
     * on ivMore.
     */
    private var mOnItemClickListener: OnItemClickListener? = null
    var mOnLayoutListener: OnLayoutListener? = null
    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataBean.ListBean) {
        if(isNotNull(item.image_long_link)) {
            Glide.with(context).load(item.image_long_link).into(holder.getView<ImageView>(R.id.imageView))
        }
        else {
            Glide.with(context).load(R.drawable.img_material2).into(holder.getView<ImageView>(R.id.imageView))
        }

        if(isNotNull(item.title)) {
            holder.setText(R.id.tvTitle,item.title)
        }
        else {
            holder.setText(R.id.tvTitle,"标题")
        }

        // A zero create_time counts as unset and shows placeholder text instead of a formatted
        // date.
        if(item.create_time != 0) {
            holder.setText(R.id.tvCreateTime, DateUtil.getCurrentTimeLong(item.create_time))
        }
        else {
            holder.setText(R.id.tvCreateTime,"录制时间")
        }

        // Duration is split into whole minutes and leftover seconds. For example, time 125 gives
        // m=2 and s=5, so the text is "2:05". Time 45 gives "00:45", 600 gives "10:00" and 0 gives
        // "00:00".
        val m = item.time/60//秒转成m
        val s = item.time % 60 //剩余秒数
        var showText = ""
        if (m != 0L){
            showText = "$m:"
        }else {
            showText = "00:"
        }
        if (s != 0L){
            if (s < 10){
                showText += "0"
            }
            showText += s
        }else {
            showText += "00"
        }
        holder.setText(R.id.tvTime,showText)

        // size is shown as-is with an "M" suffix, and "0M" is shown when isNotNull rejects it.
        if(isNotNull(item.size)) {
            holder.setText(R.id.tvSize,item.size + "M")
        }
        else {
            holder.setText(R.id.tvSize,"0M")
        }

        if (mOnItemClickListener != null) {
            holder.getView<ImageView>(R.id.ivMore).setOnClickListener {

                // Read at click time rather than at bind time, so the reported position follows
                // the row if items move.
                val position: Int = holder.layoutPosition

                mOnItemClickListener?.onItemClick(position, holder.getView(R.id.tagView))
            }
        }

        if (mOnLayoutListener != null) {
            // Uses the cover image as the tap target for the layout callback, separate from the
            // more button handled above.
            holder.getView<RoundedImageView>(R.id.imageView).click {
                val position: Int = holder.layoutPosition

                mOnLayoutListener?.onItemClick(position, holder.getView(R.id.tagView))
            }
        }

    }


    open interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    open interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View)
    }

    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }
}
