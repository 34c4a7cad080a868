/*
 * Checks the list of payment types returned by the server for an entry whose code equals payCode.
 * If one matches, it starts that channel's flow on the fragment. If the list is null, has no
 * match, or the request fails, the fragment's loading indicator is hidden and PayBealoon is set to
 * true.
 */
package com.elvilia.kedou.ui.activity.home

import com.elvilia.kedou.bean.PayType
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.toast
import com.google.gson.Gson
import com.talvanix.supersend.utils.Logger
import org.json.JSONException
import org.json.JSONObject

class Home3PayTypeCallBack(private val payCode: String, private val fragment: Home3Fragment, private val id: Int, private val money: String) : OkHttpUtils.HttpCallBack {
    @Throws(JSONException::class)
    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息 data:" + data)
        val payType = Gson().fromJson(data.toString(), PayType::class.java)
        if (payType.data != null) {
            // With codes [alipay, sand] and payCode "sxy", index 0 does not match, and index 1
            // fails and is the last, so the toast shows once. An empty list runs neither branch.
            for (i in payType.data.indices) {
                if (payType.data[i].code == payCode) {
                    // A matching code outside these four does nothing but end the loop.
                    when (payCode) {
                        "alipay" -> fragment.requestOrder(id)
                        "reapal" -> fragment.showPopListView(id, money, payType.data[i].code)
                        "sxy" -> fragment.showPopListView(id, money, payType.data[i].code)
                        "sand" -> fragment.payItem(id, payType.data[i].code, 0)
                    }
                    // The break stops the loop before the last-index check, so a match never
                    // triggers the suspension toast.
                    break
                } else if (i == payType.data.size - 1) {
                    toast(fragment, "暂停会员充值业务！")
                    fragment.hideLoading1()
                    fragment.PayBealoon = true
                }
            }

        } else {
            toast(fragment, "暂停会员充值业务！")
            fragment.hideLoading1()
            fragment.PayBealoon = true
        }
    }

    override fun onError(meg: String) {
        Logger.d("test", "获取支付信息 meg:" + meg)
        fragment.hideLoading1()
        fragment.PayBealoon = true
    }
}
