/*
 * Checks whether the requested pay code is among those the server currently offers, then starts
 * that channel. alipay requests an order, reapal and sxy open the pay-type popup, and sand calls
 * payItem with type 0. If the code is not listed or data is null, a suspension toast is shown,
 * loading is hidden and PayBealoon is set back to true; errors do the last two without a toast.
 */
package com.elvilia.kedou.ui.activity

import com.elvilia.kedou.bean.PayType
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.toast
import com.google.gson.Gson
import com.talvanix.supersend.utils.Logger
import org.json.JSONObject

class VipPayTypeCallBack internal constructor(private val payCode: String, private val activity: VipActivity, private val id: Int,private val money:String) : OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {

        Logger.d("test", "获取支付信息+++++ data:${data}")
        val payType = Gson().fromJson(data.toString(), PayType::class.java)
        if (payType.data != null) {
            // The loop stops at the first match, and the not-found branch fires only on the last
            // index; with codes [a, b] and payCode "x" the toast shows once, at i = 1. An empty
            // list runs no iteration, so neither branch fires.
            for (i in payType.data.indices) {
                if (payType.data.get(i).code == payCode) {
                    // A matching code outside these four does nothing, and neither hides loading
                    // nor resets PayBealoon.
                    when (payCode) {
                        "alipay" -> {
                            /**请求支付宝信息*/
                            activity.requestOrder(id)
                        }
                        "reapal" -> {
                            activity.showPopListView(id, money,payType.data.get(i).code)
                        }
                        "sxy" -> {
                            activity.showPopListView(id, money,payType.data.get(i).code)
                        }
                        "sand" -> {
                            activity.payItem(
                                id,
                                payType.data[i].code,
                                0
                            )
                        }
                        else -> {

                        }
                    }
                    break
                } else if (i == payType.data.size - 1) {
                    toast(activity, "暂停会员充值业务！")
                    activity.hideLoading1()
                    // Every failure path in this callback sets PayBealoon back to true.
                    activity.PayBealoon = true
                }
            }
        } else {
            toast(activity, "暂停会员充值业务！")
            activity.hideLoading1()
            activity.PayBealoon = true
        }
    }

    override fun onError(meg: String) {
        Logger.d("test", "获取支付信息 meg:${meg}")
        activity.hideLoading1()
        activity.PayBealoon = true
    }
}
