/*
 * Decides where the app goes at launch: a splash screen that ends by opening HomeActivity,
 * VipActivity or nothing, depending on a stored consent flag, the saved token and two server
 * calls. Control runs from initData into checkServicePrivate, which either shows a consent dialog
 * or starts a chain in which requestChannel's reply can call requestUserDetail. Both requests use
 * OkHttpUtils callbacks and parse the JSON with Gson into beans. Every branch that opens a screen
 * also calls finish(), so the splash never stays on the back stack.
 */
package com.elvilia.kedou.ui.activity

import android.content.Intent
import android.util.Log
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseViewModelActivity
import com.elvilia.kedou.bean.ChannelBean
import com.elvilia.kedou.bean.UserDetailBean
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.mvvm.view_model.TestViewModel
import com.elvilia.kedou.utils.APKVersionCodeUtils
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.SaveUtil
import com.elvilia.kedou.utils.isNotNull
import com.google.gson.Gson
import com.talvanix.supersend.utils.Logger
import com.talvanix.supersend.viewcustom.ActionServicePrivateDialog
import org.json.JSONObject

class SplashActivity : BaseViewModelActivity<TestViewModel>() {

    override fun layoutId(): Int {
        return R.layout.activity_splash
    }

    override fun providerVMClass(): Class<TestViewModel>? {
        return TestViewModel::class.java
    }

    /**
     * The only entry into the launch logic; start and initView do nothing here.
     */
    override fun initData() {
        checkServicePrivate()
    }

    override fun start() {
    }

    override fun initView() {

    }


    /**
     * Only a user who has already accepted the consent dialog reaches the server calls. A
     * first-time user goes straight to home after accepting, with no channel or user check on that
     * launch.
     */
    private fun checkServicePrivate() {
        if (SaveUtil.`private`){
            // A token that fails isNotNull means no saved session, so there is nothing to look up
            // and home opens at once.
            if (!SaveUtil.token.isNotNull()) {
                gotoHome()
            }else{
                requestChannel()
            }
        } else {
            // Cancelling is turned off, so the dialog can only be left through one of its two
            // listeners.
            ActionServicePrivateDialog().build(this)
                .setCancelable(false)
                .setOnClickListener(object : ActionServicePrivateDialog.OnClickListener {
                    override fun onClick() {
                        // Saved before navigating, so the next launch skips the dialog and takes
                        // the token branch.
                        SaveUtil.`private` = true
                        gotoHome()
                    }
                })
                .setOnCancelListener(object : ActionServicePrivateDialog.OnCancelListener {
                    override fun onClick() {
                        // Declining closes the splash without opening any other screen.
                        finish()
                    }
                })
                .show()
        }
    }

    private fun gotoHome() {
        startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
        finish()
    }

   /**
    * loginNumLimit comes from the channel reply. The VIP screen opens only for a user with no
    * member_time, login_num at or below the limit and is_tourist not "1". With a limit of 3,
    * login_num 2 and is_tourist "0" opens VipActivity; login_num 4 opens HomeActivity.
    */
   private fun requestUserDetail(loginNumLimit:Int){
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 json")
            OkHttpUtils.getInstance()
                .postJson(
                    ApiConfig.requestUserDetail,
                    json.toString(),
                    object : OkHttpUtils.HttpCallBack {
                        override fun onSuccess(data: JSONObject) {
                            Logger.d("test", "用户详情 data:$data")
                            var infoBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                            // A reply without a data object falls back to home, the same as a
                            // network error.
                            if (infoBean.data==null){
                                var intent = Intent(this@SplashActivity, HomeActivity::class.java)
                                startActivity(intent)
                                finish()
                                return
                            }
                            // A non-null member_time takes the last else and goes home; only users
                            // without it can be sent to the VIP page.
                            if (infoBean.data.member_time == null){
                                if (infoBean.data.login_num<=loginNumLimit&&infoBean.data.is_tourist!="1"){
                                    var intent = Intent(this@SplashActivity, VipActivity::class.java)
                                    // The "login" extra marks this as the post-launch entry into
                                    // VipActivity rather than a visit from the menu.
                                    intent.putExtra("login", "login")
                                    startActivity(intent)
                                    finish()
                                }else{
                                    var intent = Intent(this@SplashActivity, HomeActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }else{
                                var intent = Intent(this@SplashActivity, HomeActivity::class.java)
                                startActivity(intent)
                                finish()
                            }

                        }

                        // Any failure still lets the user in by going home.
                        override fun onError(meg: String) {
                            var intent = Intent(this@SplashActivity, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    })

    }


    /**
     * The body carries the token, a fixed app_id and the build flavor from
     * APKVersionCodeUtils.getFlavor().
     */
    private fun requestChannel(){
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 71)
        json.put("code", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "获取支付信息+++++ json")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "获取支付信息+++++ data:$data")
                    var channelBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                    if (channelBean.data!=null){
                        // Only the first entry's status is read. -1 goes home, 1 hands its
                        // statusNum to requestUserDetail as the login limit, and any other value
                        // does nothing, leaving the splash on screen.
                        when (channelBean.data[0].status) {
                            -1 -> {
                                var intent = Intent(this@SplashActivity, HomeActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                            1 -> {
                                Log.d(TAG, "onSuccess: +++++++++++${channelBean.data[0].statusNum}")
                                requestUserDetail(channelBean.data[0].statusNum)
                            }
                            else -> {}
                        }
                    }else{
                        // A reply with no data list goes home.
                        var intent = Intent(this@SplashActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }


                }

                // A failed request goes home rather than blocking launch.
                override fun onError(meg: String) {
                    var intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })

    }
}
