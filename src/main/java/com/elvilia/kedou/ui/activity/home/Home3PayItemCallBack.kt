/*
 * Handles the server reply to a payment request. The JSON is parsed into a PayItem, and the
 * channel code together with payType picks how to pay. The "sand" channel passes the data back to
 * the fragment. The "sxy" channel with payType 1 opens a WeChat mini program. Every other case
 * opens a URL in a browser. A reply without data shows a suspension toast, and errors are only
 * logged.
 */
package com.elvilia.kedou.ui.activity.home

import android.net.Uri
import android.content.Intent
import android.util.Base64
import com.elvilia.kedou.bean.PayItem
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.toast
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.talvanix.supersend.utils.Logger
import org.json.JSONObject

class Home3PayItemCallBack(private val code: String, private val fragment: Home3Fragment, private val payType: Int) : OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {
        // The log copy is re-parsed from the string, so masking mer_key changes only the logged
        // text and leaves data unchanged.
        Logger.d("test", "获取支付信息 data:" + JSONObject(data.toString()).apply { optJSONObject("data")?.put("mer_key", "***") })
        val payItem = Gson().fromJson(data.toString(), PayItem::class.java)
        if (payItem.data != null) {
            when {
                code == "sand" -> {
                    // 杉德支付
                    fragment.paymentInformation(payItem.data)
                }
                // Both conditions are needed for the mini program, so "sxy" with payType 0 skips
                // this branch and falls through to the browser branch using redirectUrl.
                code == "sxy" && 1 == payType -> {
                    // Launch the WeChat mini program with the Base64-encoded pay url
                    val iwxapi = WXAPIFactory.createWXAPI(fragment.activity, fragment.config.wx_app_id)
                    val req = WXLaunchMiniProgram.Req()
                    // The pay URL is Base64-encoded so it can be passed as the value of the payUrl
                    // query parameter in the mini program path.
                    val redirectUrl = Base64.encodeToString(payItem.data.redirectUrl.toByteArray(), Base64.DEFAULT)
                    req.path = "pages/directPay/directPay?action=epPay&payUrl=$redirectUrl"
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                    iwxapi.sendReq(req)
                }
                // The "reapal" channel opens code_url, while every other unmatched channel opens
                // redirectUrl.
                code == "reapal" ->
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.data = Uri.parse(payItem.data.code_url)
                        // startActivity throws when no app can handle a browsable VIEW intent. The
                        // catch turns that into a toast instead of a crash.
                        fragment.startActivity(intent)
                    } catch (e: Exception) {
                        toast(fragment, "当前手机未安装浏览器")
                    }

                else -> try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = Uri.parse(payItem.data.redirectUrl)
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    toast(fragment, "当前手机未安装浏览器")
                }

            }
        } else {
            toast(fragment, "暂停会员充值业务！")
        }
    }

    /**
     * On failure the reply is only logged, and nothing in the fragment's UI state is changed.
     */
    override fun onError(meg: String) {
        Logger.d("test", "获取支付信息 meg:" + meg)
    }
}
