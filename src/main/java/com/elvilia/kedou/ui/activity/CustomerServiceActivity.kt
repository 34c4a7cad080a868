/*
 * Customer-service screen with two contact rows. Tapping ivCopy opens the dialer with the phone
 * number from tvContent, and tapping ivCopy1 copies tvContent1's text to the clipboard. start
 * requests ApiConfig.requestService with no parameters. On success it writes the first entry's
 * email into tvContent1, so later copies take the server value.
 */
package com.elvilia.kedou.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.elvilia.kedou.bean.ServiceBean
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.toast
import com.google.gson.Gson
import com.talvanix.supersend.top.click
import com.talvanix.supersend.utils.Logger
import org.json.JSONObject

class CustomerServiceActivity : BaseActivity() {

    override fun initView() {
        setTop("联系客服")
        val tvContent=findViewById<TextView>(R.id.tvContent)
        // Read once here, so later changes to tvContent's text are not seen by the dial action.
        val phone = tvContent.text.toString()

        findViewById<ImageView>(R.id.ivCopy).click {
            if(phone.isNotEmpty()){
                // ACTION_DIAL only fills in the dialer, and the user still places the call, so no
                // call permission is needed.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:$phone")
                startActivity(intent)
            }

        }

        findViewById<ImageView>(R.id.ivCopy1).click {
            // Read at tap time rather than in initView, so it picks up the email set in start's
            // callback.
            val tvContent2=findViewById<TextView>(R.id.tvContent1)
            val phone1 = tvContent2.text.toString()
            if(phone1.isNotEmpty()){
                //获取剪贴板管理器：
                var cm = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 创建普通字符型ClipData
                var mClipData =
                    ClipData.newPlainText("Label",phone1 )
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData)
                this.toast("复制成功")
            }

        }
    }

    override fun initData() {

    }

    override fun start() {
        val jsonData = HashMap<String, String>()
        OkHttpUtils.getInstance().getJson(
            ApiConfig.requestService, jsonData, object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
              val bean:ServiceBean=Gson().fromJson(data.toString(),ServiceBean::class.java)
                    // A null or empty list leaves tvContent1 showing its layout text.
                    if(!bean.data.isNullOrEmpty()){
                        findViewById<TextView>(R.id.tvContent1).text= bean.data[0].email

                    }

                }

                override fun onError(meg: String?) {
                    Logger.d(TAG, "onSuccess: ++++++++++++++0")
                }
            })
    }

    override fun layoutId(): Int {
        return R.layout.activity_customer_service
    }
}
