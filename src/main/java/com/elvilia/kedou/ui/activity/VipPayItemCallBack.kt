/*
 * Handles the server's payment-info response and routes by channel code. "sand" passes the data to
 * the activity, "sxy" with payType 1 opens a WeChat mini program with the redirect URL in its
 * path, "reapal" opens code_url in a browser, and any other code opens redirectUrl in a browser. A
 * null data field shows a suspension toast; errors are only logged.
 */
package com.elvilia.kedou.ui.activity

import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.elvilia.kedou.bean.PayItem
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.toast
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.talvanix.supersend.utils.Logger
import org.json.JSONObject

class VipPayItemCallBack internal constructor(private val code: String, private val activity: VipActivity,
                                 private val payType: Int) : OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {
        // The masking runs on a fresh JSONObject parsed from the response text, so the object Gson
        // parses next keeps the real mer_key.
        Logger.d("test", "获取支付信息 data:${JSONObject(data.toString()).apply { optJSONObject("data")?.put("mer_key", "***") }}")
        val payItem = Gson().fromJson(data.toString(), PayItem::class.java)

        if (payItem.data != null) {
            if ("sand" == code) {
                activity.paymentInformation(payItem.data)
            } else if ("sxy" == code && 1 == payType) {
                val appId = activity.config.wx_app_id
                val api = WXAPIFactory.createWXAPI(activity, appId)
                val req = WXLaunchMiniProgram.Req()
                // The redirect URL travels Base64-encoded in the payUrl query parameter of the
                // mini program path.
                val encode: String = Base64.encodeToString(payItem.data.redirectUrl.toByteArray(), Base64.DEFAULT)
                //跳转到开发的路径 必填参数
                req.path = "pages/directPay/directPay?action=epPay&payUrl=$encode"
                // The release build of the mini program is launched.
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                api.sendReq(req)
            } else if ("reapal" == code) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.setData(Uri.parse(payItem.data.code_url))
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    toast(activity, "当前手机未安装浏览器")
                }
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.setData(Uri.parse(payItem.data.redirectUrl))
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    toast(activity, "当前手机未安装浏览器")
                }
            }
        } else {
            // A response without data is treated as payment being suspended.
            toast(activity, "暂停会员充值业务！")
        }
    }

    override fun onError(meg: String) {
        Logger.d("test", "获取支付信息 meg:${meg}")
    }

}
