/*
 * Runs the "mine" tab: a fixed menu list, a profile header, shortcuts into filtered video lists,
 * logout and account-cancellation dialogs, and nickname editing. The adapter gets the same mList
 * instance that initData fills, so a clicked position indexes those entries and is dispatched on
 * their label text. Each onResume calls start, which posts the stored token to the user-detail
 * endpoint and fills the header from the parsed reply. editName posts a new nickname and updates
 * only the nickname label when the reply status is 1. Logout and cancellation both open
 * LoginActivity, clear SaveUtil.token and reset the header texts locally.
 */
package com.elvilia.kedou.ui.activity.home

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseApplication
import com.elvilia.kedou.base.BaseViewModelFragment
import com.elvilia.kedou.bean.PublicBean
import com.elvilia.kedou.bean.UserDetailBean
import com.elvilia.kedou.bean.UserEdit
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.mvvm.view_model.TestViewModel
import com.elvilia.kedou.ui.activity.ClauseActivity
import com.elvilia.kedou.ui.activity.CustomerServiceActivity
import com.elvilia.kedou.ui.activity.LoginActivity
import com.elvilia.kedou.ui.activity.PrivateActivity
import com.elvilia.kedou.ui.activity.SettingActivity
import com.elvilia.kedou.ui.activity.VideoListActivity
import com.elvilia.kedou.ui.activity.VipActivity
import com.elvilia.kedou.ui.adapter.MineAdapter
import com.elvilia.kedou.utils.APKVersionCodeUtils
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.SaveUtil
import com.elvilia.kedou.utils.TimeUtil
import com.elvilia.kedou.utils.isNotNull
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mumu.dialog.MMAlertDialog
import com.talvanix.supersend.top.click
import com.talvanix.supersend.utils.Logger
import com.talvanix.supersend.viewcustom.ActionConfirmEditTextDialog
import kotlinx.android.synthetic.main.layout_home_4.*
import org.json.JSONObject

class Home4Fragment : BaseViewModelFragment<TestViewModel>() {
    override fun providerVMClass(): Class<TestViewModel> {
        return TestViewModel::class.java
    }

    override fun layoutId(): Int {
        return R.layout.layout_home_4;
    }

    /**
     * Menu entries in display order; the item click handler matches on each entry's content
     * string, so a label changed here must also change in that when block.
     */
    private val mList = mutableListOf<PublicBean>()

    /**
     * Entries are appended without clearing, so running this again on the same instance would
     * duplicate the menu.
     */
    override fun initData() {
        mList.add(PublicBean(R.drawable.img_mine_vip, "会员专属权益"))
        mList.add(PublicBean(R.drawable.img_mine_setting, "设置"))
        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "注册协议"))
        mList.add(PublicBean(R.drawable.img_mine_phone, "客服"))
        mList.add(PublicBean(R.drawable.img_mine_selete, "注销账户"))
    }

    companion object {
        fun newInstance(): Home4Fragment {
            return Home4Fragment()
        }
    }

    /**
     * Refreshing on every resume lets the header pick up a new login after returning from
     * LoginActivity.
     */
    override fun onResume() {
        super.onResume()
        start()
    }

    override fun initView() {
        rvMine!!.layoutManager =
            LinearLayoutManager(context)

        val adapter = MineAdapter()
        adapter.setList(mList)

        rvMine!!.adapter = adapter

        edition.text = "版本" + APKVersionCodeUtils.getVerName(activity)

        // This shortcut passes type "3" with no release extra; the three layouts below pass
        // release "1" with type "2", "1" and "-1".
        tvPublish.click {
            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putExtra("type","3")
            startActivity(intent)
        }

        publishLayout.click {
            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putExtra("type","2")
            intent.putExtra("release","1")
            startActivity(intent)
        }

        auditLayout.click {
            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putExtra("type","1")
            intent.putExtra("release","1")
            startActivity(intent)
        }

        deleteLayout.click {
            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putExtra("type","-1")
            intent.putExtra("release","1")
            startActivity(intent)
        }

        // The cancel button only dismisses; the confirm button opens the login screen, then clears
        // the token and resets avatar, ID, nickname and membership text.
        logout.click {
            MMAlertDialog.showDialog(activity, "提示", "是否要退出当前账号？", "取消", "退出", false,
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }, DialogInterface.OnClickListener { dialog, which ->
                    startActivity(Intent(activity, LoginActivity::class.java))
                    // With the token null, tapping the nickname routes to login and the next start
                    // sends no token.
                    SaveUtil.token = null
                    Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default)
                        .into(head_view)
                    tvID?.text = "ID：暂未登录"
                    tvName?.text = "昵称：暂未登录"
                    tvTime?.text = "会员有效期：暂无开通会员"
                    dialog.dismiss()
                })
        }

        // Without a token the tap opens login; otherwise the dialog passes the trimmed input,
        // which may be empty, to editName.
        tvName_layout.click {
            if (SaveUtil.token == null) {
                startActivity(Intent(activity, LoginActivity::class.java))
            } else{
                ActionConfirmEditTextDialog(context!!)
                    .setTitle("修改昵称")
                    .setConfirmText("确定")
                    .setCancelText("取消")
                    .setOnClickListener(object :
                        ActionConfirmEditTextDialog.OnClickListener {
                        override fun onClick(etContent: EditText) {
                            val content = etContent.text.toString().trim()
                            editName(content)
                        }
                    })
                    .show()
            }
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            Log.d("test", "click position" + position)
            // Dispatch is by label, not position; a label with no matching branch does nothing.
            when(mList[position].content){
                "退出账户" -> {}
                "客服" -> startActivity(Intent(activity,CustomerServiceActivity::class.java))//客服
                "会员专属权益" -> startActivity(Intent(activity,VipActivity::class.java))
                "隐私协议" -> startActivity(Intent(activity,PrivateActivity::class.java))
                "注册协议" -> startActivity(Intent(activity,ClauseActivity::class.java))
                "设置" -> startActivity(Intent(activity,SettingActivity::class.java))
                "注销账户" -> {
                    // This branch runs the same local sign-out steps as logout and sends no
                    // request of its own.
                    MMAlertDialog.showDialog(activity, "提示", "是否要注销当前账号？", "取消", "退出", false,
                        DialogInterface.OnClickListener { dialog, which -> dialog.dismiss()}, DialogInterface.OnClickListener { dialog, which ->
                            startActivity(Intent(activity, LoginActivity::class.java))
                            SaveUtil.token = null
                            Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default)
                                .into(head_view)
                            tvID?.text = "ID：暂未登录"
                            tvName?.text = "昵称：暂未登录"
                            tvTime?.text = "会员有效期：暂无开通会员"
                            dialog.dismiss()
                        })
                }
            }
        }
    }

    /**
     * 修改昵称
     */

    fun editName(content: String) {
        // Android's JSONObject.put with a null value removes the key, so the body carries only the
        // keys whose values are non-null.
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        json.put("avatar", null)
        // The log prints a copy rebuilt from json.toString with the token replaced by "***"; the
        // request still sends the real token.
        Logger.d("test", "用户详情 json:" + JSONObject(json.toString()).put("token", "***"))
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit, json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val info = Gson().fromJson(data.toString(), UserEdit::class.java)
                    // Any status other than 1 is ignored without feedback.
                    if (info.status != 1) return
                    // Re-checking the token skips the update if the user logged out while the
                    // request was pending.
                    if (SaveUtil.token.isNotNull()){
                        tvName?.text = "昵称：$content"
                    }
                }

                // Failures are only logged; the nickname label keeps its old text.
                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }

    /**
     * Loads the profile for the stored token and fills the header views; called from onResume.
     */
    override fun start() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:" + JSONObject(json.toString()).put("token", "***"))
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val info = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // A reply without data leaves all header views as they were.
                    info.data?.let {
                        Glide.with(BaseApplication.mContext).load(it.avatar)
                            .into(head_view)
                        tvID?.text = "ID：${it.id}"
                        tvName?.text = "昵称：${it.name}"
                        // member_time is treated as seconds: toInt() times 1000L gives
                        // milliseconds as a Long, for example "1700000000" becomes
                        // "1700000000000", which is passed as a string to TimeUtil.getYearTime.
                        it.member_time?.let { end_time ->
                            tvTime?.text = "会员" + TimeUtil.getYearTime(
                                "${end_time.toInt() * 1000L}") + "过期"
                        } ?: let {
                            // A null member_time means no membership, so an upgrade prompt
                            // replaces the expiry text.
                            tvTime?.text = "升级VIP，享受更多专属特权"
                        }
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }
}
