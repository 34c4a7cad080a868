/*
 * Shows the user's profile page: a header with avatar, ID, phone-based name and membership expiry,
 * a row of links to VideoListActivity, and a menu list of other screens. initData fills mList with
 * icon and label pairs, and initView hands that list to a MineAdapter on the rvMine RecyclerView.
 * The same list drives item clicks, which choose an action by matching the label text. Each
 * onResume calls start(), which posts the saved token to the user-detail endpoint and writes the
 * reply into the header views. The sign-out branches clear SaveUtil.token and reset the same
 * header views to their not-logged-in text.
 */
package com.elvilia.kedou.ui.activity

import android.content.Intent
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.elvilia.kedou.base.BaseApplication
import com.elvilia.kedou.bean.PublicBean
import com.elvilia.kedou.bean.UserDetailBean
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.mvvm.view_model.TestViewModel
import com.elvilia.kedou.ui.adapter.MineAdapter
import com.elvilia.kedou.utils.APKVersionCodeUtils
import com.elvilia.kedou.utils.DateUtil
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.SaveUtil
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.talvanix.supersend.top.click
import com.talvanix.supersend.utils.Logger
import org.json.JSONObject

class UserActivity : BaseActivity(){


    /**
     * Holds the menu rows. Item clicks index into it by adapter position, so its order must match
     * what the adapter shows.
     */
    private val mList = ArrayList<PublicBean>()


    override fun layoutId(): Int {
        return R.layout.layout_home_4
    }

    fun providerVMClass(): Class<TestViewModel> {
        return TestViewModel::class.java
    }


    /**
     * Six rows are added in a fixed order. The labels are also the keys that the click handler
     * compares against.
     */
    override fun initData() {
        mList.add(PublicBean(R.drawable.img_mine_vip, "会员专属权益"))
        mList.add(PublicBean(R.drawable.img_mine_setting, "设置"))
        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "注册协议"))
        mList.add(PublicBean(R.drawable.img_mine_phone, "客服"))
        mList.add(PublicBean(R.drawable.img_mine_selete, "注销账户"))
    }

    /**
     * Calling start() here refetches the profile each time the screen comes back, for example
     * after returning from VipActivity or LoginActivity.
     */
    override fun onResume() {
        super.onResume()
        start()
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rvMine).layoutManager = LinearLayoutManager(this)
        val adapter = MineAdapter()
        // The adapter gets mList itself, so it shows whatever initData has added.
        adapter.setList(mList)
         findViewById<RecyclerView>(R.id.rvMine).adapter =adapter


        // Each entry opens VideoListActivity with a "type" extra. This one sends "3" with no
        // "release" extra; the three layouts below send "2", "1" and "-1", each with "release" set
        // to "1".
        findViewById<TextView>(R.id.tvPublish).click {
            val intent = Intent(this@UserActivity, VideoListActivity::class.java)
            intent.putExtra("type", "3")

            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.publishLayout).click {
            val intent = Intent(this@UserActivity, VideoListActivity::class.java)
            intent.putExtra("type", "2")
            intent.putExtra("release", "1")
            startActivity(intent)

        }
        findViewById<LinearLayout>(R.id.auditLayout).click {
            val intent = Intent(this@UserActivity, VideoListActivity::class.java)
            intent.putExtra("type", "1")
            intent.putExtra("release", "1")

            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.deleteLayout).click {
            val intent = Intent(this@UserActivity, VideoListActivity::class.java)
            intent.putExtra("type", "-1")
            intent.putExtra("release", "1")

            startActivity(intent)
        }



        var edition = findViewById<TextView>(R.id.edition)
        // The version label is set once, from APKVersionCodeUtils.getVerName for this context.
        edition.text = "版本" + APKVersionCodeUtils.getVerName(this)


        adapter.setOnItemClickListener{_,_,position->
            Log.d("test","click position"+position)
            // Matches on the row's label rather than its position, so editing a label in initData
            // without changing it here makes that row do nothing.
            when(mList[position].content){
                "会员专属权益" -> {
                    startActivity(Intent(this@UserActivity, VipActivity::class.java))
                }
                "客服" -> {
                    startActivity(Intent(this@UserActivity, CustomerServiceActivity::class.java))
                }
                "退出账户" -> {
                    if (SaveUtil.token == null) {
                        startActivity(Intent(this@UserActivity, LoginActivity::class.java))
                    } else {
                        SaveUtil.token = null
                        Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(findViewById<RoundedImageView>(R.id.head_view))
                        findViewById<TextView>(R.id.tvID)?.text = "用户ID：暂未登录"
                        findViewById<TextView>(R.id.tvName)?.text = "用户名称：暂未登录"
                        findViewById<TextView>(R.id.tvTime)?.text = "会员有效期：暂无开通会员"
                    }
                }
                "注销账户" -> {
                    // With no token the row opens LoginActivity. Otherwise it clears the token and
                    // resets the avatar to the default image and the three text fields to their
                    // not-logged-in text, with no server call.
                    if (SaveUtil.token == null) {
                        startActivity(Intent(this@UserActivity, LoginActivity::class.java))
                    } else {
                        SaveUtil.token = null
                        Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(findViewById<RoundedImageView>(R.id.head_view))
                        findViewById<TextView>(R.id.tvID)?.text = "用户ID：暂未登录"
                        findViewById<TextView>(R.id.tvName)?.text = "用户名称：暂未登录"
                        findViewById<TextView>(R.id.tvTime)?.text = "会员有效期：暂无开通会员"
                    }
                }
                "设置" -> {
                    startActivity(Intent(this@UserActivity, SettingActivity::class.java))
                }
                "注册协议" -> {
                    startActivity(Intent(this@UserActivity, ClauseActivity::class.java))
                }
                "隐私协议" -> {
                    startActivity(Intent(this@UserActivity, PrivateActivity::class.java))
                }
            }

        }
    }

    /**
     * Posts the current token, which may be null after signing out, and fills the header only when
     * the reply has a data object.
     */
    override fun start() {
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
                        // A reply without data leaves the header as it was, showing either the
                        // layout's defaults or the last values set.
                        if (infoBean.data==null){
                            return
                        }
                        Glide.with(BaseApplication.mContext).load(infoBean.data.avatar).into(findViewById<RoundedImageView>(R.id.head_view))
                        findViewById<TextView>(R.id.tvID)?.text =
                            "用户ID：" + infoBean.data.id

                        findViewById<TextView>(R.id.tvName)?.text =
                            "用户名称：" + infoBean.data.mobile
                        // When member_time is null the expiry line keeps its previous text.
                        if (infoBean.data.member_time != null) {
                            // member_time is read as seconds and multiplied by 1000L to get
                            // milliseconds for DateUtil.TimeYMDHM; for example 120 becomes 120000.
                            // The Long literal keeps the product from overflowing Int.
                            findViewById<TextView>(R.id.tvTime)?.text =
                                "会员有效期：" + DateUtil.TimeYMDHM((infoBean.data.member_time.toInt() * 1000L).toString())
                        }

                    }

                    // Errors are only logged, so the header keeps whatever it showed before.
                    override fun onError(meg: String) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
    }

}
