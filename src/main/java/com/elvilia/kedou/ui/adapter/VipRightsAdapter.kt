/*
 * Shows each PublicBean as a VIP rights row, with its content as text and an image that Glide
 * loads from the bean's id, using the VIP rights item layout.
 */
package com.elvilia.kedou.ui.adapter

import com.elvilia.kedou.R
import com.elvilia.kedou.bean.PublicBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VipRightsAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_rights_vip), LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvUse,item.content)
        // the id field holds a drawable resource id
        Glide.with(context).load(item.id).into(holder.getView(R.id.imageView))
    }
}
