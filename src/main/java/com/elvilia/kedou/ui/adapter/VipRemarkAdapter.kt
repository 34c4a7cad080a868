/*
 * Shows each PublicBean's content as the text of a VIP remark row; it binds nothing else and gets
 * load-more support from LoadMoreModule.
 */
package com.elvilia.kedou.ui.adapter

import com.elvilia.kedou.R
import com.elvilia.kedou.bean.PublicBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VipRemarkAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_vip_remark), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvUse,item.content)
    }
}
