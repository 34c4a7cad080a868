/*
 * Binds each video record to a row with a thumbnail, title, duration, size and a tap target that
 * plays the video. The isPublish flag, fixed at construction, shows or hides the function strip
 * for every row of this adapter. Two optional listeners report taps on the picture and layout
 * views along with the row position. Both must be set before rows bind, because convert only
 * attaches those click handlers when a listener already exists. Tapping the video area opens
 * PlayVideoActivity.
 */
package com.elvilia.kedou.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elvilia.kedou.PlayVideoActivity
import com.elvilia.kedou.R
import com.elvilia.kedou.bean.VideoListResponse
import com.elvilia.kedou.utils.isNotNull
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.talvanix.supersend.top.click

class PublicRecordAdapter(val isPublish: Boolean) : BaseQuickAdapter<VideoListResponse.DataBean.ListBean, BaseViewHolder>(R.layout.item_rv_recoder_public), LoadMoreModule {



    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataBean.ListBean) {
        if (isNotNull(item.image_long_link)){
            Glide.with(context).load(item.image_long_link).into(holder.getView(R.id.imageView))
        }else{
            Glide.with(context).load(R.drawable.img_material2).into(holder.getView(R.id.imageView))
        }
        if (isNotNull(item.title)){
            holder.setText(R.id.tvTitle,item.title)
        }else{
            holder.setText(R.id.tvTitle,"标题")
        }
        // Converts the duration into minutes and seconds: 125 gives "2:05", 45 gives "00:45" and
        // 600 gives "10:00". Only a zero minute count is padded, and minutes never roll over into
        // hours, so 3700 gives "61:40".
        val m = item.time / 60                                 //分钟
        val s = item.time % 60
        var str = ""
        if (m != 0L){
            str = "${m}:"
        }else{
            str = "00:"
        }
        if (s != 0L){
            if (s < 10){
                str = "${str}0"
            }
            str = "${str}${s}"
        }else{
            str = "${str}00"
        }
        holder.setText(R.id.tvTime,str)
        if (isNotNull(item.size)){
            holder.setText(R.id.tvSize, "${item.size}M")
        }else{
            holder.setText(R.id.tvSize, "0M")
        }
        // This check runs at bind time, so a listener set later has no effect on rows already
        // bound until they are bound again.
        if (mOnItemClickListener != null){
            holder.getView<TextView>(R.id.picture).click {
                // layoutPosition is read when the tap happens, so it reflects the row's current
                // place rather than its place at bind time.
                mOnItemClickListener?.onItemClick(holder.layoutPosition, holder.getView(R.id.picture))
            }
        }
        if (mOnLayoutListener != null){
            holder.getView<TextView>(R.id.layout).click {
                mOnLayoutListener?.onItemClick(holder.layoutPosition, holder.getView(R.id.layout))
            }
        }
        if (isPublish){
            holder.getView<LinearLayout>(R.id.functionLayout).visibility = View.VISIBLE
        }else{
            holder.getView<LinearLayout>(R.id.functionLayout).visibility = View.GONE
        }
        holder.getView<LinearLayout>(R.id.layoutVideo).click {
            val intent = Intent(context,PlayVideoActivity::class.java)
            // The player receives the record's long_link under the "url" extra, not
            // image_long_link.
            intent.putExtra("url",item.long_link)
            context.startActivity(intent)
        }
    }

    private var mOnItemClickListener: OnItemClickListener? = null
    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    private var mOnLayoutListener: OnLayoutListener? = null
    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View)
    }
    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }


}
