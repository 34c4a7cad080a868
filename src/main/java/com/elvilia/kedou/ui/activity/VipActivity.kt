/*
 * Runs the VIP membership purchase screen. It loads the plan list, the screen's layout settings
 * and the cashier configuration from the server, then shows the plans either as three price cards
 * or as a tappable list. A purchase tap picks a plan (selectedLevelId, money). requestChannel then
 * reads the active payment channel, and requestOrderList hands the choice to VipPayTypeCallBack.
 * The internal methods payItem, showPopListView, paymentInformation and requestOrder carry the
 * later steps toward a cashier, the Alipay SDK or a WeChat mini program. PayBealoon blocks a
 * second purchase while one is in flight, and login decides whether leaving the screen also logs
 * the user out.
 */
package com.elvilia.kedou.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.elvilia.kedou.bean.ChannelBean
import com.elvilia.kedou.bean.ConfigBean
import com.elvilia.kedou.bean.OrderResponse
import com.elvilia.kedou.bean.PayItem
import com.elvilia.kedou.bean.PublicBean
import com.elvilia.kedou.bean.UserDetailBean
import com.elvilia.kedou.bean.UserEdit
import com.elvilia.kedou.bean.VipListResponse
import com.elvilia.kedou.bean.VipSetBean
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.ui.adapter.RightsAdapter
import com.elvilia.kedou.ui.adapter.VipPriceAdapter
import com.elvilia.kedou.ui.adapter.VipRemarkAdapter
import com.elvilia.kedou.ui.view.CustomPopWindow
import com.elvilia.kedou.utils.APKVersionCodeUtils
import com.elvilia.kedou.utils.MD5Utils
import com.elvilia.kedou.utils.MacUtil
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.SaveUtil
import com.elvilia.kedou.utils.StringUtil
import com.elvilia.kedou.utils.toast
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.talvanix.supersend.top.click
import com.talvanix.supersend.utils.Logger
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference

/**
 * BaseActivity supplies the hooks filled in here (layoutId, initData, initView, start). Every
 * network callback below writes straight into this activity's fields and views.
 */
class VipActivity : BaseActivity() {
    /**
     * Used as Message.what for the Alipay result that executePay posts to mHandler. Nothing in
     * this class changes it from 0.
     */
    private var SDK_PAY_FLAG = 0
    private var po = 0
    private val priceAdapter = VipPriceAdapter()
    private val remarkAdapter = VipRemarkAdapter()
    /**
     * Holds the plans from the last successful requestVipList. iniPrice indexes it by card
     * position. While it is empty, card taps leave selectedLevelId and money untouched.
     */
    private var memberList: MutableList<VipListResponse.DataBean> = ArrayList()
    private var rightsList: MutableList<PublicBean> = ArrayList()
    private var remarkList: MutableList<PublicBean> = ArrayList()

    /**
     * Request codes compared in onActivityResult. UNION_CODE leads to the pay_result dialog, and
     * PAY_CODE leads to the OrderInfo handling.
     */
    private val UNION_CODE = 10
    private val PAY_CODE = 100

    /**
     * The plan id and price sent with the next purchase. These defaults hold until requestVipList
     * or a tap replaces them, so a purchase started before the list loads uses id 10 and "30".
     */
    private var selectedLevelId = 10
    private var money = "30"

    /**
     * Guard against double submission. Purchase taps act only while it is true and set it false at
     * once. The failure and hand-off paths of requestChannel, requestOrder, payItem and
     * showPopListView set it back to true.
     */
    internal var PayBealoon = true
    private var p = -1
    /**
     * One-shot flag: only the first requestVipList response copies its first plan id into
     * selectedLevelId here.
     */
    private var state = true
    /**
     * Becomes "login" when the launching intent carries that extra. In that mode the screen
     * rechecks membership on resume and new intents, and leaving it clears the token and opens
     * LoginActivity. Any other value means leaving simply finishes.
     */
    private var login = "noLogin"
    /**
     * Re-checks membership each time the screen comes back to the front. A purchase completed
     * elsewhere can then move the user on to HomeActivity without another tap.
     */
    override fun onResume() {
        super.onResume()
        if (login.equals("login")) {
            requestUserDetail()
        }
    }

    /**
     * Posts the saved token to fetch the user's details. A non-null member_time is taken as an
     * active membership and replaces this screen with HomeActivity. A null data object or null
     * member_time keeps the user here, and errors are only logged.
     */
    private fun requestUserDetail() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUserDetail,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val userDetailbean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    if (userDetailbean.data == null) return
                    if (userDetailbean.data.member_time != null) {
                        startActivity(
                            Intent(
                                this@VipActivity,
                                HomeActivity::class.java
                            )
                        )
                        finish()
                    }
                }

                override fun onError(meg: String?) {
                    Log.d(TAG, "onError: ++++++++++++$meg")
                }
            }
        )
    }

    override fun layoutId(): Int {
        return R.layout.activity_vip
    }

    /**
     * Fills the built-in rights grid and remark list. requestWalk may later replace remarkList
     * with server text, numbered from 0 instead of 1.
     */
    override fun initData() {
        rightsList.clear()
        rightsList.add(PublicBean(R.drawable.img_rights1, "高清动画"))
        rightsList.add(PublicBean(R.drawable.img_rights2, "会员标识"))
        rightsList.add(PublicBean(R.drawable.img_rights3, "视频发布"))
        rightsList.add(PublicBean(R.drawable.img_rights4, "免除广告"))
        rightsList.add(PublicBean(R.drawable.img_rights5, "专属客服"))
        rightsList.add(PublicBean(R.drawable.img_rights6, "无限录屏"))
        rightsList.add(PublicBean(R.drawable.img_rights7, "无限录屏"))
        rightsList.add(PublicBean(R.drawable.img_rights8, "自由设置"))
        rightsList.add(PublicBean(R.drawable.img_rights9, "无限下载"))

        remarkList.clear()
        remarkList.add(PublicBean(1, "1.购买会员需先查看会员专属权益；"))
        remarkList.add(PublicBean(2, "2.软件为录屏工具，如有问题联系客服；"))
        remarkList.add(PublicBean(3, "3.客服工作时间9：00-18：00；"))
        remarkList.add(PublicBean(4, "4.活动最终解释权归公司所有；"))
        remarkList.add(PublicBean(5, "5.客服邮箱：service@mail.example"))

    }

    /**
     * Wires the toolbar, the purchase button, the three RecyclerViews, the three price cards and
     * the walk-away link. It also reads the login mode from the intent.
     */
    override fun initView() {
        findViewById<TextView>(R.id.toolbar_vip).setText("VIP")
        val imageButton =
            findViewById<ImageButton>(R.id.toolbar_left_image_back)
        if (imageButton != null) {
            imageButton.setImageDrawable(
                ContextCompat.getDrawable(
                    this@VipActivity,
                    R.drawable.write_back
                )
            )
        }
        // login keeps "noLogin" unless the caller passed this extra.
        if (intent.getStringExtra("login") != null) {
            login = intent.getStringExtra("login")!!
        }
        // In login mode the back arrow drops the saved token before opening LoginActivity,
        // matching onBackPressed.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).setOnClickListener {
            if (login.equals("login")) {
                SaveUtil.token = null
                startActivity(
                    Intent(
                        this@VipActivity,
                        LoginActivity::class.java
                    )
                )
                finish()
            } else {
                finish()
            }
        }
        // Starts a purchase with the currently selected card. The guard is cleared right after the
        // request is sent, so extra taps during loading do nothing.
        findViewById<Button>(R.id.btn_purchase).setOnClickListener {
            if (PayBealoon) {
                showLoading()
                requestChannel()
                PayBealoon = false
            }
        }
        // Three columns, so the nine entries in rightsList fill three rows.
        findViewById<RecyclerView>(R.id.rvRights).setLayoutManager(
            GridLayoutManager(
                this@VipActivity,
                3
            )
        )
        val rightsAdapter = RightsAdapter()
        rightsAdapter.setList(rightsList)
        findViewById<RecyclerView>(R.id.rvRights).setAdapter(rightsAdapter)
        findViewById<RecyclerView>(R.id.rvRemark).setLayoutManager(
            LinearLayoutManager(
                this@VipActivity
            )
        )
        remarkAdapter.setList(remarkList)
        findViewById<RecyclerView>(R.id.rvRemark).setAdapter(remarkAdapter)
        findViewById<RecyclerView>(R.id.rvPrice).setLayoutManager(
            LinearLayoutManager(
                this@VipActivity
            )
        )
        findViewById<RecyclerView>(R.id.rvPrice).setAdapter(priceAdapter)

        // In the list layout a single tap both picks the plan and starts the purchase. Id and
        // money come from the adapter's data at that position, so the card selection is bypassed.
        priceAdapter?.setOnItemClickListener(object : VipPriceAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View) {
                selectedLevelId = priceAdapter.data[pos].id
                money = priceAdapter.data[pos].money
                if (PayBealoon) {
                    showLoading()
                    requestChannel()
                    PayBealoon = false
                }

            }
        })
        findViewById<TextView>(R.id.vip_agreement).setOnClickListener {
            startActivity(
                Intent(this@VipActivity, VipAgreementActivity::class.java)
            )
        }

        // Marks the first card at start-up. memberList is still empty here, so only the styling
        // changes until the plan list arrives.
        iniPrice(0)
        findViewById<LinearLayout>(R.id.lin_price1).setOnClickListener {
            iniPrice(0)
        }
        findViewById<LinearLayout>(R.id.lin_price2).setOnClickListener {
            iniPrice(1)
        }
        findViewById<LinearLayout>(R.id.lin_price3).setOnClickListener {
            iniPrice(2)
        }
        // In login mode the walk-away link first registers the user as a tourist. Otherwise it
        // goes straight to HomeActivity.
        findViewById<TextView>(R.id.tv_walk).setOnClickListener {
            if (login.equals("login")) {
                requestTourist()

            } else {
                startActivity(
                    Intent(this@VipActivity, HomeActivity::class.java)

                )
                finish()
            }
        }

    }

    /**
     * Posts is_tourist 1 with the saved token. A status of 1, or any network error, sends the user
     * to HomeActivity. Any other status leaves them on this screen with no message.
     */
    private fun requestTourist() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        jsonObject.put("is_tourist", 1)
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestTourist,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val userDetailbean = Gson().fromJson(data.toString(), UserEdit::class.java)
                    if(userDetailbean.status!=1) return
                    startActivity(
                        Intent(this@VipActivity, HomeActivity::class.java)
                    )
                    finish()
                }

                override fun onError(meg: String?) {
                    startActivity(
                        Intent(this@VipActivity, HomeActivity::class.java)
                    )
                    finish()
                }
            }
        )
    }

    /**
     * Highlights card i and makes it the purchase target. i is expected to be 0, 1 or 2. The
     * chosen card and its top and bottom parts get the selected state. Its price turns black and
     * its savings text white, while the other two cards get white prices and price_bottom savings.
     * Any other i restyles nothing.
     */
    fun iniPrice(i: Int) {
        when (i) {
            0 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).setSelected(true)
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).setSelected(false)
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).setSelected(false)

                findViewById<LinearLayout>(R.id.tvPrice1Top).setSelected(true)
                findViewById<LinearLayout>(R.id.lin_price1).setSelected(true)
                findViewById<LinearLayout>(R.id.tvPrice2Top).setSelected(false)
                findViewById<LinearLayout>(R.id.tvPrice3Top).setSelected(false)
                findViewById<LinearLayout>(R.id.lin_price2).setSelected(false)
                findViewById<LinearLayout>(R.id.lin_price3).setSelected(false)


                findViewById<TextView>(R.id.tvPrice1).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.black
                    )
                )
                findViewById<TextView>(R.id.tvPrice2).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.tvPrice3).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.tvContent1).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.tvContent2).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.price_bottom
                    )
                )
                findViewById<TextView>(R.id.tvContent3).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.price_bottom
                    )
                )
            }
            1 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).setSelected(false)
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).setSelected(true)
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).setSelected(false)

                findViewById<LinearLayout>(R.id.tvPrice1Top).setSelected(false)
                findViewById<LinearLayout>(R.id.lin_price1).setSelected(false)
                findViewById<LinearLayout>(R.id.tvPrice2Top).setSelected(true)
                findViewById<LinearLayout>(R.id.tvPrice3Top).setSelected(false)
                findViewById<LinearLayout>(R.id.lin_price2).setSelected(true)
                findViewById<LinearLayout>(R.id.lin_price3).setSelected(false)

                findViewById<TextView>(R.id.tvPrice2).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.black
                    )
                )
                findViewById<TextView>(R.id.tvPrice1).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.tvPrice3).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.tvContent1).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.price_bottom
                    )
                )
                findViewById<TextView>(R.id.tvContent2).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.tvContent3).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.price_bottom
                    )
                )
            }
            2 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).setSelected(false)
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).setSelected(false)
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).setSelected(true)

                findViewById<LinearLayout>(R.id.tvPrice1Top).setSelected(false)
                findViewById<LinearLayout>(R.id.lin_price1).setSelected(false)
                findViewById<LinearLayout>(R.id.tvPrice2Top).setSelected(false)
                findViewById<LinearLayout>(R.id.tvPrice3Top).setSelected(true)
                findViewById<LinearLayout>(R.id.lin_price2).setSelected(false)
                findViewById<LinearLayout>(R.id.lin_price3).setSelected(true)

                findViewById<TextView>(R.id.tvPrice3).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.black
                    )
                )
                findViewById<TextView>(R.id.tvPrice1).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.tvPrice2).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.tvContent1).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.price_bottom
                    )
                )
                findViewById<TextView>(R.id.tvContent2).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.price_bottom
                    )
                )
                findViewById<TextView>(R.id.tvContent3).setTextColor(
                    ContextCompat.getColor(
                        this@VipActivity,
                        R.color.white
                    )
                )
            }
        }
        // Before requestVipList succeeds this returns early, keeping the previous plan. After a
        // three-plan list loads, iniPrice(1) sets selectedLevelId and money from memberList[1]; an
        // i at or past memberList.size would throw here.
        if (memberList.size == 0) return
        selectedLevelId = memberList[i].id
        money = memberList[i].money

    }

    /**
     * Sends the plan, config and layout requests without waiting on each other. paymentInformation
     * relies on requestConfig having stored config before a purchase reaches it.
     */
    override fun start() {
        requestVipList()
        requestConfig()
        requestWalk()
    }

    /**
     * Loads the plans for app_id 71 and replaces memberList. The three cards are filled from
     * entries 0, 1 and 2, so the response needs at least three plans. The whole list also goes to
     * priceAdapter for the list layout. Every success resets the selection to the first card
     * through iniPrice(0).
     */
    private fun requestVipList() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        jsonObject.put("app_id", 71)
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestVipList,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "会员列表 data:$data")
                    val vipListResponse =
                        Gson().fromJson(data.toString(), VipListResponse::class.java)
                    // A missing data field leaves memberList, the selection and the cards as they
                    // were.
                    vipListResponse.data ?: return
                    memberList = vipListResponse.data
                    if (state) {
                        selectedLevelId = vipListResponse.data[0].id
                        state = false
                    }
                    iniPrice(0)
                    findViewById<TextView>(R.id.tvPrice1).setText(
                        "￥" + StringUtil.ifMoney(
                            vipListResponse.data[0].money
                        )
                    )
                    findViewById<TextView>(R.id.tvPrice2).setText(
                        "￥" + StringUtil.ifMoney(
                            vipListResponse.data[1].money
                        )
                    )
                    findViewById<TextView>(R.id.tvPrice3).setText(
                        "￥" + StringUtil.ifMoney(
                            vipListResponse.data[2].money
                        )
                    )
                    // Each card's remark is the plan's day count followed by 天, e.g. 30 becomes
                    // "30天".
                    findViewById<TextView>(R.id.tvRemark1).setText(
                        vipListResponse.data[0].getDay_time().toString() + "天"
                    )
                    findViewById<TextView>(R.id.tvRemark2).setText(
                        vipListResponse.data[1].getDay_time().toString() + "天"
                    )
                    findViewById<TextView>(R.id.tvRemark3).setText(
                        vipListResponse.data[2].getDay_time().toString() + "天"
                    )

                    findViewById<TextView>(R.id.original1).setText(
                        "￥" + StringUtil.ifMoney(
                            vipListResponse.data[0].originalMoney
                        )
                    )
                    findViewById<TextView>(R.id.original2).setText(
                        "￥" + StringUtil.ifMoney(
                            vipListResponse.data[1].originalMoney
                        )
                    )
                    findViewById<TextView>(R.id.original3).setText(
                        "￥" + StringUtil.ifMoney(
                            vipListResponse.data[2].originalMoney
                        )
                    )
                    // Savings per plan are the original price minus the price. Math.round(v * 100)
                    // / 100.0 below keeps two decimals. For example, if ifMoney yields "30" and
                    // "29.9", v is 0.10000000000000142, which rounds to 0.1 and shows as 立省0.1元.
                    val v1: Double = StringUtil.ifMoney(vipListResponse.data[0].originalMoney)
                        .toDouble() - StringUtil.ifMoney(vipListResponse.data[0].money).toDouble()
                    val v2: Double = StringUtil.ifMoney(vipListResponse.data[1].originalMoney)
                        .toDouble() - StringUtil.ifMoney(vipListResponse.data[1].money).toDouble()
                    val v3: Double = StringUtil.ifMoney(vipListResponse.data[2].originalMoney)
                        .toDouble() - StringUtil.ifMoney(vipListResponse.data[2].money).toDouble()
                    findViewById<TextView>(R.id.tvContent1).setText("立省" + Math.round(v1 * 100) / 100.0 + "元")
                    findViewById<TextView>(R.id.tvContent2).setText("立省" + Math.round(v2 * 100) / 100.0 + "元")
                    findViewById<TextView>(R.id.tvContent3).setText("立省" + Math.round(v3 * 100) / 100.0 + "元")

                    priceAdapter?.setList(vipListResponse.data)
                    priceAdapter?.notifyDataSetChanged()
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "会员列表 meg:$meg")
                }
            }
        )
    }

    /**
     * Requests an order for level_id and passes the response's data string straight to executePay.
     * The loading view and guard are released once the payment thread has started, not when the
     * payment ends.
     */
    internal fun requestOrder(level_id: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        jsonObject.put("level_id", level_id)
        Logger.d("test", "获取订单信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestOrder,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "获取订单信息 data:$data")
                    val orderResponse =
                        Gson().fromJson(data.toString(), OrderResponse::class.java)
                    executePay(orderResponse.data)
                    hideLoading1()
                    PayBealoon = true
                }

                // On failure only the loading view and guard are reset; no message is shown.
                override fun onError(meg: String?) {
                    Logger.d("test", "获取订单信息 meg:$meg")
                    hideLoading1()
                    PayBealoon = true
                }
            }
        )
    }

    /**
     * Set only by a successful requestConfig. Reading it earlier throws
     * UninitializedPropertyAccessException, which paymentInformation's catch turns into a failure
     * toast.
     */
    internal lateinit var config: ConfigBean
    /**
     * Asks which payment channel is active for app_id 71 and the build flavor, and reads only the
     * first entry's pay_status. Each recognized value forwards the current plan to
     * requestOrderList, passing the status on as the merchant type. "false" or a null data list
     * stop the purchase with a toast and release the guard.
     */
    private fun requestChannel() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        jsonObject.put("app_id", 71)
        jsonObject.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestChannel,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val channelBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                    if (channelBean.data == null) {
                        toast("暂停会员充值业务！")
                        hideLoading1()
                        PayBealoon = true
                        return
                    }

                    when (channelBean.data.get(0).pay_status) {
                        "alipay" -> {
                            requestOrderList(selectedLevelId, money, "alipay");
                        }

                        "reapal" -> {
                            requestOrderList(selectedLevelId, money, "reapal");
                        }
                        "sxy" -> {
                            requestOrderList(selectedLevelId, money, "sxy");
                        }
                        "sand" -> {
                            requestOrderList(selectedLevelId, money, "sand");
                        }
                        "false" -> {
                            toast("暂停会员充值业务！")
                            hideLoading1()
                            PayBealoon = true
                        }
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "获取支付信息 meg:$meg")
                    hideLoading1()
                    PayBealoon = true
                }
            })
    }

    /**
     * Applies the server's layout settings for this screen. Nothing changes unless is_head is 1.
     * Then each optional block (walk-away link, banner, title, remarks) is shown only when its id
     * is positive and its content object is present.
     */
    private fun requestWalk() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestVipSet,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val vipSetBean = Gson().fromJson(data.toString(), VipSetBean::class.java)
                    if (vipSetBean.data == null) return
                    if (vipSetBean.data.data.is_head != 1) {
                        return
                    }
                    if (!(vipSetBean.data.data.visit_id > 0 && vipSetBean.data.data.visit != null)) {
                        // Hidden unless the server sends both a positive visit_id and a visit
                        // object; its text then becomes the link label.
                        findViewById<LinearLayout>(R.id.linWalk).setVisibility(View.GONE)
                    } else {
                        findViewById<LinearLayout>(R.id.linWalk).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_walk).setText(vipSetBean.data.data.visit.content)
                    }
                    if (vipSetBean.data.data.material_id > 0 && vipSetBean.data.data.material != null) {
                        Glide.with(this@VipActivity)
                            .load(vipSetBean.data.data.material.content)
                            .into(findViewById<ImageView>(R.id.vipImg));
                    } else {
                        // Without a banner, Glide loads the plain black color resource into the
                        // image view.
                        Glide.with(this@VipActivity)
                            .load(R.color.black)
                            .into(findViewById<ImageView>(R.id.vipImg));

                    }
                    // is_typeset 1 selects the list layout, where a tap buys directly, so the
                    // cards and the purchase button are hidden. Any other value shows the three
                    // cards with the button.
                    if (vipSetBean.data.data.is_typeset == 1) {
                        findViewById<RecyclerView>(R.id.rvPrice).setVisibility(View.VISIBLE)
                        findViewById<LinearLayout>(R.id.lvChoice).setVisibility(View.GONE)
                        findViewById<Button>(R.id.btn_purchase).setVisibility(View.GONE)
                    } else {
                        findViewById<RecyclerView>(R.id.rvPrice).setVisibility(View.GONE)
                        findViewById<LinearLayout>(R.id.lvChoice).setVisibility(View.VISIBLE)
                        findViewById<Button>(R.id.btn_purchase).setVisibility(View.VISIBLE)
                    }
                    // The title falls back to "VIP" when no head block is sent, matching initView.
                    if (vipSetBean.data.data.head_id > 0 && vipSetBean.data.data.head != null) {
                        findViewById<TextView>(R.id.toolbar_vip).setText(vipSetBean.data.data.head.getContent())

                    } else {
                        findViewById<TextView>(R.id.toolbar_vip).setText("VIP")

                    }
                    // Server remarks replace the local ones, with PublicBean ids starting at 0. An
                    // empty content list makes the range 0..-1, which runs no times and leaves the
                    // section visible but empty.
                    if (vipSetBean.data.data.remark_id > 0 && vipSetBean.data.data.remark != null) {
                        findViewById<LinearLayout>(R.id.lvRemarks).setVisibility(View.VISIBLE)
                        remarkList.clear()
                        Log.d(TAG, "onSuccess: +++++++++++" + vipSetBean.data.data.remark.content)
                        for (index in 0..(vipSetBean.data.data.remark.content.size - 1)) {
                            remarkList.add(
                                PublicBean(
                                    index,
                                    vipSetBean.data.data.remark.content[index]
                                )
                            )
                        }
                        remarkAdapter?.setList(remarkList)
                        remarkAdapter?.notifyDataSetChanged()
                    } else {
                        findViewById<LinearLayout>(R.id.lvRemarks).setVisibility(View.GONE)
                    }

                }

                override fun onError(meg: String?) {
                    Logger.d("test", "获取支付信息 meg:$meg")
                }
            }
        )
    }

    /**
     * Fetches the cashier settings for type "sand" and keeps them in config for
     * paymentInformation. Failures are ignored, so config stays unset until a later call succeeds.
     */
    private fun requestConfig() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        jsonObject.put("type", "sand")
        Logger.d("test", "配置信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestConfig,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "配置信息+++++ data:$data")
                    val config = Gson().fromJson(data.toString(), ConfigBean::class.java)
                    // Gson returns null for an empty body, which would leave an earlier config in
                    // place.
                    if (config != null) {
                        this@VipActivity.config = config                                      //VIP配置信息

                    }
                }

                override fun onError(meg: String?) {
                }
            }
        )
    }

    /**
     * The request body carries only the token. pay_group (the plan id), price and type are handed,
     * with this activity, to VipPayTypeCallBack.
     */
    private fun requestOrderList(pay_group: Int, price: String, type: String) {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        Logger.d("test", "获取支付信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestPayType,
            jsonObject.toString(),
            VipPayTypeCallBack(type, this, pay_group, price)
        )
    }

    /**
     * Releases the loading view and guard, then asks for payment parameters for the plan id,
     * merchant type and pay_type. The request also sends a terminal_info string built as
     * IMEI_MAC/serial_pseudoID from MacUtil, plus the local IP. The response goes to
     * VipPayItemCallBack with type and pay_type.
     */
    internal fun payItem(pay_group: Int, type: String, pay_type: Int) {
        hideLoading1()
        PayBealoon = true
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        jsonObject.put("merchant_type", type)
        jsonObject.put("pay_type", pay_type)
        jsonObject.put(
            "terminal_info",
            MacUtil.getIMEI(this@VipActivity) + "_" + MacUtil.getMac(this@VipActivity) + "/" +
                MacUtil.getSerialNumber() + "_" + MacUtil.getUniquePsuedoID())
        jsonObject.put(
            "level_id",
            pay_group)/*VIP主键id*/
        jsonObject.put("ip", MacUtil.getlocalIp());
        Logger.d("test", "获取订单信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestPayItem,
            jsonObject.toString(),
            VipPayItemCallBack(type, this, pay_type)
        );

    }

    /**
     * Releases the loading view and guard, then opens the payment-method sheet at the bottom over
     * a window dimmed to half opacity. Dismissing the sheet restores full opacity.
     */
    internal fun showPopListView(pay_group: Int, price: String, type: String) {
        hideLoading1()
        PayBealoon = true
        bgAlpha(0.5f)
        val contentView = LayoutInflater.from(this@VipActivity)
            .inflate(R.layout.template_order_payment_method, null)
        val parentView = LayoutInflater.from(this@VipActivity)
            .inflate(R.layout.activity_vip, null)
        // WeChat is preselected, so the choice starts at 1. Picking the Alipay radio switches it
        // to 2 and relabels the button. The AtomicReference is shared with VipPayButtonClick,
        // which therefore holds the live value rather than the value at creation time.
        val pay_type = AtomicReference<Int?>(1)
        val webPopWindow = CustomPopWindow.PopupWindowBuilder(this@VipActivity)
            .setView(contentView)
            .size(
                WindowManager.LayoutParams.MATCH_PARENT,
                1500
            ) //显示大小
            .setOnDissmissListener(PopupWindow.OnDismissListener {
                bgAlpha(
                    1f
                )
            }) //关闭事件
            .setAnimationStyle(R.style.PopAnimation) //设置动画
            .create() //创建PopupWindow
            .showAtLocation(parentView, Gravity.BOTTOM, 0, 0)
        //微信
        contentView.findViewById<RadioGroup>(R.id.op_RadioGroup).check(R.id.op_weChat_payment)
        // The button label and the price field both show the price string as passed in, followed
        // by 元 on the button.
        contentView.findViewById<Button>(R.id.op_button).setText("微信：" + price + "元")
        contentView.findViewById<TextView>(R.id.op_price).setText(price)        //支付价格


        contentView.findViewById<RadioGroup>(R.id.op_RadioGroup)?.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.op_aliPay) {
                contentView.findViewById<Button>(R.id.op_button).setText("支付宝：" + price + "元")
                pay_type.set(2)
            } else if (checkedId == R.id.op_weChat_payment) {
                contentView.findViewById<Button>(R.id.op_button).setText("微信：" + price + "元")
                pay_type.set(1)
            }
        }

        contentView.findViewById<Button>(R.id.op_button)?.apply {
            click(VipPayButtonClick(webPopWindow, this@VipActivity, pay_group, type, pay_type))
        }

    }

    /**
     * Builds the cashier request from the server's PayItem data plus config and hands it to
     * PayUtil.CashierPay. The sign sent is the one the server supplied. The sorted key=value
     * string built below only feeds a log line, with mer_key and key masked. Any exception shows a
     * failure toast and returns before the cashier opens.
     */
    internal fun paymentInformation(data: PayItem.Data) {//拼接
        val jsonObject = JSONObject()
        try {
            // JSONObject.put with a null value removes the key, so a null field here makes the
            // matching getString below throw into the catch.
            jsonObject.put("version", data.version)
            jsonObject.put("sign_type", "MD5")
            jsonObject.put("mer_no", data.mer_no)
            jsonObject.put("mer_key", data.mer_key)
            jsonObject.put("mer_order_no", data.mer_order_no)
            jsonObject.put("create_time", data.create_time)
            jsonObject.put("expire_time", data.expire_time)
            jsonObject.put("order_amt", data.order_amt)
            jsonObject.put("notify_url", data.notify_url)
            jsonObject.put("return_url", data.return_url)
            jsonObject.put("create_ip", data.create_ip)
            jsonObject.put("goods_name", data.goods_name)
            jsonObject.put("store_id", data.store_id)
            jsonObject.put("product_code", data.product_code)
            jsonObject.put("clear_cycle", data.clear_cycle)
            val extend_params = JSONObject()

            jsonObject.put("pay_extra", data.pay_extra)
            extend_params.put("mer_app_id", config.mer_app_id)
            extend_params.put("openid", config.openid);
            extend_params.put("buyer_id", config.buyer_id)
            extend_params.put("wx_app_id", config.wx_app_id)
            extend_params.put("gh_ori_id", config.gh_ori_id)
            extend_params.put("path_url", config.path_url)
            extend_params.put("miniProgramType", config.miniProgramType)
            jsonObject.put("accsplit_flag", config.accsplit_flag)
            jsonObject.put("jump_scheme", config.jump_scheme)

            jsonObject.put("activity_no", config.activity_no);
            jsonObject.put(
                "benefit_amount",
                config.benefit_amount
            )
            val map: MutableMap<String, String> = HashMap()

            map["version"] = jsonObject.getString("version")
            map["mer_no"] = jsonObject.getString("mer_no")
            map["mer_key"] = jsonObject.getString("mer_key")
            map["mer_order_no"] = jsonObject.getString("mer_order_no")
            map["create_time"] = jsonObject.getString("create_time")
            map["order_amt"] = jsonObject.getString("order_amt")
            map["notify_url"] = jsonObject.getString("notify_url")
            map["create_ip"] = jsonObject.getString("create_ip")
            map["store_id"] = jsonObject.getString("store_id")
            map["pay_extra"] = jsonObject.getString("pay_extra")
            map["accsplit_flag"] = jsonObject.getString("accsplit_flag")
            map["sign_type"] = jsonObject.getString("sign_type")
            // activity_no and benefit_amount join the map only when present and non-empty. The
            // other keys are required.
            if (!TextUtils.isEmpty(jsonObject.optString("activity_no"))) map["activity_no"] =
                jsonObject.getString("activity_no");
            if (!TextUtils.isEmpty(jsonObject.optString("benefit_amount"))) map["benefit_amount"] =
                jsonObject.getString("benefit_amount");
            // Pairs are joined in the order MD5Utils.sortMap returns, each followed by "&", and
            // "key=***" closes the logged string.
            val sortMap = MD5Utils.sortMap(map)
            val sb = StringBuilder()
            for ((key, value) in sortMap) {
                sb.append(key).append("=").append(if (key == "mer_key") "***" else value).append("&")
            }
            // the signing key and mer_key are masked in the log
            Log.d(
                "test",
                sb.append("key").append("=").append("***").toString()
            )
            // The server-provided signature is attached last. The log copy replaces mer_key so the
            // key is not printed.
            jsonObject.put("sign", data.sign)
            Log.d("test", JSONObject(jsonObject.toString()).put("mer_key", "***").toString())
        } catch (e: Exception) {
            e.stackTrace
            toast(this@VipActivity, "支付信息获取失败")
            return
        }

        PayUtil.CashierPay(this@VipActivity, jsonObject.toString())
    }


    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is posted to mHandler with what set to SDK_PAY_FLAG. The true argument asks the SDK to show
     * its loading indicator.
     */
    private fun executePay(orderInfo: String) {
        val payRunnable = Runnable { // 构造PayTask 对象
            val alipay = PayTask(this@VipActivity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }


    /**
     * Receives the Alipay result messages sent from executePay's worker thread.
     */
    private val mHandler: Handler = PayResultHandler()

    /**
     * Registers the WeChat API for orderInfo's app id and launches the mini program named by
     * ghOriId. The path is pathUrl followed directly by "token_id=", so pathUrl must already end
     * in a separator: "pages/pay?" with tokenId "t1" gives "pages/pay?token_id=t1".
     * miniProgramType must parse as an Int, or toInt throws.
     */
    fun startWxpay(context: Context?, orderInfo: OrderInfo) {
        val api = WXAPIFactory.createWXAPI(context, orderInfo.wxAppId)
        api.registerApp(orderInfo.wxAppId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = orderInfo.ghOriId // 小程序的原始ID
        req.path = orderInfo.pathUrl + "token_id=" + orderInfo.tokenId // 拉起小程序页面的路径
        req.miniprogramType = orderInfo.miniProgramType.toInt()
        api.sendReq(req)
    }


    /**
     * Only results with RESULT_OK and a non-null data intent are handled. Everything else is just
     * logged by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("test", "requestCode:$requestCode")
        if (null == data) {
            return
        }
        if (resultCode == RESULT_OK) {
            // For PAY_CODE the orderInfo extra must be present and an OrderInfo. A non-empty
            // tokenId is the case that launches the mini program.
            if (requestCode == PAY_CODE) {
                val orderInfo = data.getSerializableExtra("orderInfo") as OrderInfo;

                val tokenId = orderInfo.tokenId
                if (!TextUtils.isEmpty(tokenId)) {
                    startWxpay(this, orderInfo)
                } else if (TextUtils.isEmpty(orderInfo.tradeNo) && TextUtils.isEmpty(orderInfo.sandTn)) {
                    TextUtils.isEmpty(orderInfo.tradeUrl)
                }
            } else if (requestCode == UNION_CODE) {
                val extras = data.extras ?: return

                /*返回结果说明：
                pay_result 成功标志的键；
                success=支付成功；
                fail=支付失败；
                cancel=用户中途取消；
                其它情况：以上三种情况之外的，除了以上四种情况，其他都算作为支付异常*/
                val result = extras.getString("pay_result")

                Log.i("test", "result:$result")
                // pay_result is matched ignoring case, so "SUCCESS" shows 支付成功. A missing value or
                // any text other than success, fail or cancel shows 支付异常.
                val b = AlertDialog.Builder(this)
                val payInfo: String = if (null != result) {
                    if (result.equals("success", ignoreCase = true)) {
                        "支付成功"
                    } else if (result.equals("fail", ignoreCase = true)) {
                        "支付失败"
                    } else if (result.equals("cancel", ignoreCase = true)) {
                        "用户取消支付"
                    } else {
                        "支付异常"
                    }
                } else {
                    "支付异常"

                }
                b.setMessage(payInfo)
                b.setInverseBackgroundForced(true)
                b.setNegativeButton("确定"
                ) { dialog, which -> dialog.dismiss() }
                b.create().show()
            }
        }
    }

    /**
     * When the activity receives a new intent, the membership check is repeated in login mode, and
     * any payCode query parameter on the intent's URI is logged.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val data = intent.data
        if (login.equals("login")) {
            requestUserDetail()
        }
        if (data != null) run {
            val payCode = data.getQueryParameter("payCode")
            Log.e("test", "payCode:$payCode")
        }
    }

    /**
     * Uses the same exit rules as the toolbar back arrow: login mode clears the token and opens
     * LoginActivity, otherwise the screen just closes.
     */
    override fun onBackPressed() {
        if (login.equals("login")) {
            SaveUtil.token = null
            startActivity(
                Intent(
                    this@VipActivity,
                    LoginActivity::class.java
                )
            )
            finish()
        } else {
            finish()
        }
    }
}
