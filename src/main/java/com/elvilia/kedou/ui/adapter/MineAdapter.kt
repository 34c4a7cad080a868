/*
 * Binds PublicBean items to layout_mine rows: the item's id is handed to Glide as the image
 * source, and its content becomes the row's text.
 */
package com.elvilia.kedou.ui.adapter

import android.widget.ImageView
import com.elvilia.kedou.R
import com.elvilia.kedou.bean.PublicBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MineAdapter: BaseQuickAdapter<PublicBean,BaseViewHolder>(R.layout.layout_mine), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        // id is passed to Glide unchanged, so it must be a value Glide can load.
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
        holder.setText(R.id.tvContent,item.content)
    }
}
