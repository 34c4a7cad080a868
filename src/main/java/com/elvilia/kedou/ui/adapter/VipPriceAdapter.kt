/*
 * Lists VIP price plans, each row showing a yuan price formatted by StringUtil.ifMoney, the plan
 * length in days and how many users chose it. Taps on the purchase button report the row position
 * and the button to an optional listener, which must be set before binding.
 */
package com.elvilia.kedou.ui.adapter

import android.view.View
import android.widget.TextView
import com.elvilia.kedou.R
import com.elvilia.kedou.bean.VipListResponse
import com.elvilia.kedou.utils.StringUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VipPriceAdapter : BaseQuickAdapter<VipListResponse.DataBean, BaseViewHolder>(R.layout.item_rv_vip_price), LoadMoreModule {


  override fun convert(holder: BaseViewHolder, item: VipListResponse.DataBean) {
      holder.setText(R.id.tvPrice,"¥" + StringUtil.ifMoney(item.money))
      holder.setText(R.id.tvUse,"${item.day_time}天")
      holder.setText(R.id.tvRemark,"已有${item.user_num}位用户选择")
      // The click handler is attached only if a listener exists at bind time; rows bound earlier
      // stay without one.
      if (mOnItemClickListener != null){
          holder.getView<TextView>(R.id.purchase).setOnClickListener {
              mOnItemClickListener?.onItemClick(holder.layoutPosition, holder.getView(R.id.purchase))
          }
      }
  }

   private var mOnItemClickListener: OnItemClickListener? = null
   interface OnItemClickListener {
       fun onItemClick(pos: Int, view: View)
    }
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
       this.mOnItemClickListener = mOnItemClickListener
    }
}
