/*
 * Login screen with two paths: one-tap phone login through the verification SDK, and SMS-code
 * login on a second panel that replaces the first. Each path posts JSON through OkHttpUtils, and
 * on status 1 stores the returned token in SaveUtil. The SMS path then runs requestChannel and,
 * from it, requestUserDetail to choose between VipActivity and HomeActivity. The msg_id and token
 * fields are filled by earlier callbacks (the code request and the SDK auth) and read by the later
 * login requests, so a code has to be requested before code login can send a msg_id. A TimeCount
 * countdown locks the resend button after a code is sent.
 */
package com.elvilia.kedou.ui.activity

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.elvilia.kedou.bean.ChannelBean
import com.elvilia.kedou.bean.LoginResponse
import com.elvilia.kedou.bean.UserDetailBean
import com.elvilia.kedou.bean.ValidationResponse
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.utils.BooleanUtil
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.SaveUtil
import com.elvilia.kedou.utils.StatusBarUtil2
import com.elvilia.kedou.utils.isNotNull
import com.elvilia.kedou.utils.toast
import com.google.gson.Gson
import com.talvanix.supersend.top.click
import com.talvanix.supersend.utils.Logger
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject
import java.util.HashMap

class LoginActivity : BaseActivity(){

    /**
     * Countdown for the resend button; created in initData and started only when a code request
     * returns a msg_id.
     */
    private var time: TimeCount? = null
    /**
     * Set by requestValidation from the server reply and sent back with the SMS login; it stays
     * empty until a code has been requested.
     */
    private var msg_id = ""
    /**
     * Holds the content string from the SDK's loginAuth callback, which requestFast sends.
     */
    private var token = ""

    override fun onResume() {
        super.onResume()
        // Calls the onFinish handler directly, which resets the button text and re-enables it;
        // this does not cancel the CountDownTimer itself, so onTick can still run afterwards.
        time?.onFinish()
    }

    override fun onPause() {
        super.onPause()
        // Resets the button in the same way as onResume.
        time?.onFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any further onTick from touching the views after the activity is
        // destroyed.
        time?.cancel()
    }

    override fun initData() {
        // 60000 ms in total with 1000 ms ticks, so the button counts down once per second.
        time = TimeCount(60000, 1000)
    }

    override fun initView() {
        toolbar.setBackgroundColor(ContextCompat.getColor(this@LoginActivity,R.color.white))
        StatusBarUtil2.with(this).init()
        setTop("")

        // The back arrow returns from the SMS panel (status2Layout) to the first panel; it is
        // hidden at start and shown by tvMsg.
        toolbar_left_image_back.click {
            status1Layout.visibility = View.VISIBLE
            status2Layout.visibility = View.GONE
            toolbar_left_image_back.visibility = View.VISIBLE
        }
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back))
        toolbar_left_image_back.visibility = View.GONE

        // Toggling the check mark's visibility acts as the agreement checkbox; checkSelect reads
        // that visibility as the checked state.
        selectLayout.click {
            if(ivSelect.visibility==View.VISIBLE){
                ivSelect.visibility=View.GONE
            }else{
                ivSelect.visibility=View.VISIBLE
            }
        }

        // Switches to the SMS-code panel and shows the back arrow.
        tvMsg.click {
            status1Layout.visibility = View.GONE
            status2Layout.visibility = View.VISIBLE
            toolbar_left_image_back.visibility = View.VISIBLE
        }

        tvUserRegister.click {
            val intent = Intent(this,ClauseActivity::class.java)
            startActivity(intent)
        }

        tvPrivate.click {
            val intent = Intent(this,PrivateActivity::class.java)
            startActivity(intent)
        }

        tvPhoneFast.click {
            if(checkSelect()){
                requestPhoneFast()
            }else{
                toast(this,"请勾选协议")
            }
        }

        // Only the phone format is checked before a code is requested; the agreement box is not
        // checked here.
        tvValidation.click {
            val phone=etPhone.text.toString()
            if(BooleanUtil.isPhone(phone.trim())){
                requestValidation()
            }else{
                toast(this,"请输入正确的手机号")
            }
        }

        tvValidationLogin.click {
            if(checkSelect()){
                requestValidationLogin()
            }else{
                toast(this,"请勾选协议")
            }
        }
    }

    /**
     * Sends the trimmed mobile and code with the msg_id saved by requestValidation; app_id is
     * fixed at 71 and channel comes from manifest metadata. On status 1 the token is saved before
     * requestChannel runs, because requestChannel and requestUserDetail both read it back from
     * SaveUtil.
     */
    private fun requestValidationLogin() {
        val json = JSONObject()
        json.put("app_id",71)
        val phone=etPhone.text.toString()
        json.put("mobile",phone.trim())
        val code = etValidation.text.toString()
        json.put("code",code.trim())
        json.put("msg_id",msg_id)
        json.put("channel",getChannelName())
        Logger.d("test", "请求验证码登录 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, json.toString(), object :OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "请求验证码登录 data:$data")
                val response = Gson().fromJson(data.toString(), LoginResponse::class.java)
                if(response.status==1){
                    SaveUtil.setToken(response.token)
                    requestChannel()
                }else{
                    toast(this@LoginActivity,"登录失败")
                }
            }
            override fun onError(meg: String?) {
                Logger.d("test", "请求验证码登录 meg:$meg")
                toast(this@LoginActivity,"登录失败")
            }
        })
    }

    /**
     * Routes the user after SMS login. VipActivity opens only when member_time is null, login_num
     * is at most statusNum and is_tourist is not "1". Every other case, including null data or a
     * network error, opens HomeActivity. Example: with statusNum 3, login_num 2, no member_time
     * and is_tourist "0", the user goes to VipActivity; with login_num 4 they go to HomeActivity.
     */
    private fun requestUserDetail(statusNum: Int) {
        val json = JSONObject()
        json.put("token",SaveUtil.getToken())
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object :OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                if(bean.data==null){
                    val intent = Intent(this@LoginActivity,HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                    return
                }
                if (bean.data!!.member_time == null) {
                    val login_num=bean.data!!.login_num
                    if (login_num <= statusNum && !bean.data!!.is_tourist.equals("1")) {
                        val intent = Intent(this@LoginActivity,VipActivity::class.java)
                        intent.putExtra("login","login")
                        startActivity(intent)
                        finish()
                    }else{
                        val intent = Intent(this@LoginActivity,HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    val intent = Intent(this@LoginActivity,HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
            override fun onError(meg: String?) {
                val intent = Intent(this@LoginActivity,HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Only the first entry of data decides the route. Status -1 opens HomeActivity, and status 1
     * passes its statusNum to requestUserDetail. Any other status does nothing and leaves the user
     * on this screen. Null data or an error opens HomeActivity.
     */
    private fun requestChannel() {
        val json = JSONObject()
        json.put("token",SaveUtil.getToken())
        json.put("app_id",71)
        json.put("code", getChannelName())
        Logger.d("test", "获取支付信息+++++ json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object :OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取支付信息+++++ data:$data")
                val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (bean.data != null) {
                    when (bean.data!![0].status) {
                        -1 -> {
                            val intent = Intent(this@LoginActivity,HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                        1 -> requestUserDetail(bean.data!![0].statusNum)
                    }
                } else {
                    val intent = Intent(this@LoginActivity,HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
            override fun onError(meg: String?) {
                val intent = Intent(this@LoginActivity,HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Exchanges the SDK token for a session token. It posts to the same requestLoginValidation
     * endpoint as the SMS login, but sends token in place of mobile, code and msg_id. Success
     * opens HomeActivity directly, without the channel and user-detail checks.
     */
    private fun requestFast() {
        val json = JSONObject()
        json.put("app_id",71)
        json.put("token",token)
        json.put("channel",getChannelName())
        Logger.d("test", "一键登录 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, json.toString(), object :OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "一键登录 data:$data")
                val response = Gson().fromJson(data.toString(), LoginResponse::class.java)
                if(response.status==1){
                    SaveUtil.setToken(response.token)
                    val intent = Intent(this@LoginActivity,HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }else{
                    toast(this@LoginActivity,"登录失败")
                }
            }
            override fun onError(meg: String?) {
                Logger.d("test", "请求验证码登录 meg:$meg")
                toast(this@LoginActivity,"登录失败")
            }
        })
    }

    /**
     * Sends the trimmed phone as a query parameter. Only a reply whose msg_id passes isNotNull
     * stores that msg_id and starts the countdown. A reply without one, or an error, changes
     * nothing, so the button stays usable.
     */
    private fun requestValidation() {
        val map = HashMap<String, String>()
        val phone=etPhone.text.toString()
        map["mobile"] = phone.trim()
        OkHttpUtils.getInstance().getJson(ApiConfig.requestValidation,map,object :OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "请求获取验证码 data:" + data.toString())
                val response = Gson().fromJson(data.toString(), ValidationResponse::class.java)
                if(response!=null){
                    if (response.msg_id.isNotNull()) {
                        msg_id = response.msg_id
                        time?.start()
                        toast(this@LoginActivity,"获取验证码")
                    }
                }
            }
            override fun onError(meg: String?) {
                Logger.d("test", "请求获取验证码meg:$meg")
            }
        })
    }

    private fun requestPhoneFast() {
        // The callback's code and operator are only logged. The content is stored as the token and
        // requestFast runs without checking the code.
        JVerificationInterface.loginAuth(this@LoginActivity) { code, content, operator ->
            Log.d("jiguang", "loginAuth code $code  operator $operator")
            token=content
            requestFast()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    private fun checkSelect():Boolean{
        // The agreement counts as accepted exactly when the check mark is visible; its starting
        // state comes from the layout.
        return ivSelect.visibility==View.VISIBLE
    }

    /**
     * Reads the channel string from the application's manifest metadata. It returns an empty
     * string when the metadata or the key is missing, or when the caught error is thrown.
     */
    fun getChannelName(): String {
        var channel = ""
        try {
            val appInfo: ApplicationInfo? =
                packageManager?.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            if (appInfo?.metaData != null) {
                channel = appInfo.metaData.getString("UMENG_CHANNEL") ?: ""
            }
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        }
        return channel
    }

    /**
     * For the back key this returns false without calling super, so the activity's default
     * onKeyDown handling is skipped; other keys go through normally.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d(TAG,"您按的键是："+keyCode)
        if (keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun start() {

    }

    /**
     * Resend-button countdown; as an inner class it updates the activity's views directly.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {//倒计时计时器
        override fun onFinish() {//计时完毕时触发
            tvValidation.text = "获取验证码"
            tvValidation.isClickable = true
            tvValidation.isEnabled=true
        }

        override fun onTick(arg0: Long) {//计时过程显示
            tvValidation.isClickable = false
            // Shows whole seconds left by integer division; for example, 42500 ms displays as 42.
            tvValidation.text = "重发(" + arg0 / 1000 + ")"
        }
    }
}
