/*
 * Starts an Alipay app payment as soon as the screen starts. start passes a fixed, already signed
 * order string to executePay, which runs PayTask.payV2 on a background thread and posts the result
 * map to mHandler. requestOrderInfo is a second route: it posts to a server and forwards one
 * element of the JSON response to executePay.
 */
package com.elvilia.kedou

import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.elvilia.kedou.base.BaseActivity
import com.elvilia.kedou.utils.OkHttpUtils
import com.google.gson.Gson
import com.talvanix.supersend.utils.Logger
import org.json.JSONObject

class TestAlipayActivity : BaseActivity() {

    private var SDK_PAY_FLAG = 0
    /**
     * Handler() with no Looper binds to the thread that creates the activity, the main thread, so
     * handleMessage runs there.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // executePay posts the Map returned by PayTask.payV2
            val payResult = msg.obj as Map<*, *>
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_camera
    }

    override fun initView() {

    }

    override fun initData() {

    }

    override fun start() {

        val sgin = "alipay_root_cert_sn=687b59193f3f462dd5336e5abf83c5d8_02941eef3187dddf3d3b83462e1dfcf6&alipay_sdk=alipay-sdk-php-2020-04-15&app_cert_sn=YOUR_APP_CERT_SN&app_id=YOUR_APP_ID&biz_content=%7B%22out_trade_no%22%3A%221631678278%22%2C%22product_code%22%3A%22QUICK_MSECURITY_PAY%22%2C%22total_amount%22%3A%220.01%22%2C%22subject%22%3A%22%E8%AE%A2%E5%8D%95%E6%A0%87%E9%A2%98%22%2C%22body%22%3A%22%E8%AE%A2%E5%8D%95%E6%8F%8F%E8%BF%B0%22%7D&charset=UTF-8&format=json&method=alipay.trade.app.pay&notify_url=https%3A%2F%2Fadmin.shop.example%2Fdemo1&sign_type=RSA2&timestamp=2021-09-15+11%3A57%3A58&version=1.0&sign=YOUR_SIGN"
        executePay(sgin)
    }


    private fun executePay(pay: String) {
        // payV2 blocks until the payment flow ends, so it runs on its own thread. The second
        // argument asks the SDK to show its loading indicator.
        Thread {
            val alipay = PayTask(this@TestAlipayActivity)
            val result: Map<String, String> = alipay.payV2(pay, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }.start()
    }

    private fun requestOrderInfo() {

        var json = JSONObject()
        OkHttpUtils.instance.postJson("admin.shop.example/demo", json.toString(), object : OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "订单信息 data:$data")

                var gson = Gson()

                // The response is parsed as a list of strings, and index 1 is used as the order
                // string. The list therefore needs at least two entries, or the lookup throws.
                var map = gson.fromJson(data.toString(), List::class.java) as MutableList<String>

                executePay(map[1])
            }

            override fun onError(meg: String) {
                Logger.d("test", "订单信息 meg:$meg")
            }

        })
    }

}
