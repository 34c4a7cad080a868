/*
 * Shows a load-more list of integers as images: for each item, Glide loads the integer into the
 * ivColor view of an item_color row.
 */
package com.elvilia.kedou.ui.adapter

import android.widget.ImageView
import com.elvilia.kedou.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ColorAdapter : BaseQuickAdapter<Int,BaseViewHolder>(R.layout.item_color), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Int) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.ivColor))
    }
}
