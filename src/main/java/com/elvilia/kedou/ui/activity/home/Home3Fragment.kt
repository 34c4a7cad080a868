/*
 * Shows the user's own recorded videos and recycle bin in a refreshable list, and runs the VIP
 * purchase flow that starts from that screen. Each list request replaces mList in place, and the
 * adapter shares that same list, so a redraw shows whatever the last response held. The boolean
 * state chooses which list every refresh, rename or delete reloads. Taps on a row open a centered
 * action popup keyed by num and recycleItem; saving goes to a download thread for members and to
 * the VIP popup for everyone else. Buying chains several requests (channel, pay type, order or pay
 * item), and PayBealoon blocks repeat taps until that chain reaches a callback.
 */
package com.elvilia.kedou.ui.activity.home

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Message
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.chinatelecom.account.api.CtAccountJsBridge
import cn.finalteam.okhttpfinal.FileDownloadCallback
import cn.finalteam.okhttpfinal.HttpRequest

import com.alipay.sdk.app.PayTask
import com.elvilia.kedou.PlayVideoActivity
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseApplication
import com.elvilia.kedou.base.BaseViewModelFragment
import com.elvilia.kedou.bean.ChannelBean
import com.elvilia.kedou.bean.ConfigBean
import com.elvilia.kedou.bean.OrderResponse
import com.elvilia.kedou.bean.PayItem
import com.elvilia.kedou.bean.PublicBean
import com.elvilia.kedou.bean.UserDetailBean
import com.elvilia.kedou.bean.VideoListResponse
import com.elvilia.kedou.bean.VipListResponse
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.mvvm.view_model.TestViewModel
import com.elvilia.kedou.ui.activity.VideoListActivity
import com.elvilia.kedou.ui.adapter.Home3RecordAdapter
import com.elvilia.kedou.ui.adapter.VipRightsAdapter
import com.elvilia.kedou.ui.view.CustomPopWindow
import com.elvilia.kedou.utils.APKVersionCodeUtils
import com.elvilia.kedou.utils.DensityUtil
import com.elvilia.kedou.utils.MD5Utils
import com.elvilia.kedou.utils.MacUtil
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.SaveUtil
import com.elvilia.kedou.utils.StringUtil
import com.elvilia.kedou.utils.isNotNull
import com.elvilia.kedou.utils.toast
import com.google.gson.Gson
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.talvanix.supersend.top.click
import com.talvanix.supersend.utils.Logger
import com.talvanix.supersend.viewcustom.ActionConfirmEditTextDialog
import com.yhao.floatwindow.FloatWindow

import java.io.File
import java.util.concurrent.atomic.AtomicReference

import kotlinx.android.synthetic.main.layout_home_3.*
import kotlinx.android.synthetic.main.layout_view_dialog_center.view.*

import org.json.JSONObject

class Home3Fragment : BaseViewModelFragment<TestViewModel>() {
    /**
     * Row index picked by the last item click; the action popup's save, delete and rename handlers
     * all read mList at this index.
     */
    internal var num: Int = 0
    /**
     * Root view of the VIP layout inflated in setPopWindow; requestVipList writes the tier prices
     * into it and the item click uses it as the popup anchor.
     */
    private lateinit var popview: View

    private lateinit var mPopupWindow: PopupWindow//VIP
    private lateinit var centerPopup: PopupWindow//点击事件
    private lateinit var centerView: View//点击事件
    /**
     * Read by every refresh, rename and delete callback to decide whether requestRecycleList or
     * requestVideoList reloads the screen.
     */
    private var state: Boolean = false//状态  true回收站,false默认
    private var recycleItem: VideoListResponse.DataBean.ListBean?=null//选中的item
    /**
     * Same list object the adapter is given, so clearing and refilling it changes what the adapter
     * draws once it is notified.
     */
    var mList = mutableListOf<VideoListResponse.DataBean.ListBean>()
    private var view_delete: View? = null
    private val mAdapter = Home3RecordAdapter()
    /**
     * Tag of the FloatWindow last built; clearDialog destroys the window by this tag, and it stays
     * empty until showDialogRecycle has run once.
     */
    private var lastTag: String = ""
    private val deleteDialog = "deleteDialog"
    private val idList = arrayListOf<Int>()

    private var isEdit:Boolean=true
    private var isMember:Boolean = false
    private var isAll:Boolean = false

    private val rightsList: MutableList<PublicBean> = mutableListOf()
    private var memberList: List<VipListResponse.DataBean> = mutableListOf()

    lateinit var config:ConfigBean

    private val UNION_CODE = 10
    private val PAY_CODE = 100
    /**
     * Used as Message.what for the Alipay result; it is 0 because nothing assigns it again.
     */
    private var SDK_PAY_FLAG: Int = 0
    //支付配置
    private var memberId = 10
    private var memberMoney = "30"


    override fun layoutId()= R.layout.layout_home_3
    override fun start() {}

    override fun providerVMClass()= TestViewModel::class.java

    companion object{
        fun newInstance() = Home3Fragment()
    }

    override fun initData() {
    }

    /**
     * The two popups are built last, but that is enough: the listeners registered here only touch
     * centerPopup and mPopupWindow when a tap happens, which is after initView returns.
     */
    override fun initView() {
        rvRecord.layoutManager = LinearLayoutManager(context)
        mAdapter.setList(mList)
        rvRecord.adapter = mAdapter
        mAdapter.setOnLayoutListener(object :Home3RecordAdapter.OnLayoutListener{
            override fun onItemClick(pos: Int, view: View) {
                // isEdit starts true and nothing shown here sets it again, so a tap on a row's
                // layout always starts playback of that row's long_link.
                if (isEdit==true){
                    Log.d("location", "item")
                    val intent = Intent(activity, PlayVideoActivity::class.java)
                    intent.putExtra("url", mList[pos].long_link)
                    startActivity(intent)
                }
            }

        })
        mAdapter.setOnItemClickListener(object :Home3RecordAdapter.OnItemClickListener{
            override fun onItemClick(pos: Int, view: View) {
                // The index is stored before the popup opens because the popup's handlers fetch
                // the row again through num instead of receiving it as an argument.
                num=pos
                recycleItem = mList[pos]
                centerPopup.showAtLocation(popview, Gravity.CENTER, 0, 0)
                bgAlpha(0.5f)
            }

        })

        video.setOnClickListener {
            // The tab handlers set state first and then test it, so the video tab always reloads
            // the video list and the recycle tab always reloads the recycle list.
            state = false
            video.setTextColor(ContextCompat.getColor(activity!!, R.color.bt_color))
            video_recovery.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            if (state) requestRecycleList() else requestVideoList()
        }
        video_recovery.setOnClickListener {
            state = true
            video_recovery.setTextColor(ContextCompat.getColor(activity!!, R.color.bt_color))
            video.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            if (state) requestRecycleList() else requestVideoList()
        }

        // Pull to refresh and load more both reload the whole list for the current tab; neither
        // request sends a page or offset.
        refreshLayout.setOnRefreshListener {
            if (state) requestRecycleList() else requestVideoList()
        }
        refreshLayout.setOnLoadMoreListener {
            if (state) requestRecycleList() else requestVideoList()
        }

        ivMoreRecycle.click {
            val location = IntArray(2)
            tagViewRecycle.getLocationOnScreen(location)
            Log.d("location", "x:" + location[0] + " y: " + location[1])
            // Nothing happens until a row has been tapped, because recycleItem stays null until
            // then; the floating menu is placed at tagViewRecycle's screen position.
            recycleItem?.let { it1 -> showDialogRecycle(location, it1, true) }
        }


        tvListMore.click {
            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putExtra("type", "3")
            startActivity(intent)
        }
        // Opens the full list screen for type "-1", the same type value requestRecycleList sends.
        tvMoreRecy.click {
            // 类型 -1 回收站
            val intent = Intent(activity, VideoListActivity::class.java)
            intent.putExtra("type", "-1")
            startActivity(intent)
        }
        setPopWindow()
        setCentetPopWindow()
    }


    /**
     * Builds the VIP purchase popup once: eight fixed rights tiles, three selectable price rows
     * and a buy button. Each price row chooses a tier from memberList by position 0, 1 or 2; while
     * the list is empty, the fallback pairs are ids 10, 11, 12 with prices "30", "40", "50".
     */
    private fun setPopWindow() {
        val popview = LayoutInflater.from(activity).inflate(R.layout.layout_member, null)
        // Stored in the field so requestVipList can later fill in the price labels of this same
        // view.
        this.popview =popview
        popview.findViewById<ImageButton>(R.id.member_back).setOnClickListener {
            Log.d(TAG, "setPopWindow: ++++++++++++1")
            mPopupWindow.dismiss()
        }
        rightsList.clear()
        rightsList.add(PublicBean(R.drawable.window_vip1, "会员标识"))
        rightsList.add(PublicBean(R.drawable.window_vip2, "视频发布"))
        rightsList.add(PublicBean(R.drawable.window_vip3, "超大内存"))
        rightsList.add(PublicBean(R.drawable.window_vip4, "无限录屏"))
        rightsList.add(PublicBean(R.drawable.window_vip5, "专属客服"))
        rightsList.add(PublicBean(R.drawable.window_vip6, "无限下载"))
        rightsList.add(PublicBean(R.drawable.window_vip7, "高清动画"))
        rightsList.add(PublicBean(R.drawable.window_vip8, "免除广告"))
        var  rvRights:RecyclerView=popview.findViewById(R.id.rvRights)
        rvRights.layoutManager = GridLayoutManager(activity, 4)
        val adapter = VipRightsAdapter()
        adapter.setList(rightsList)
        popview.findViewById<RecyclerView>(R.id.rvRights).adapter = adapter
        mPopupWindow = PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Row one starts selected, which matches the memberId and memberMoney defaults of the
        // first tier.
        popview.findViewById<LinearLayout>(R.id.lin_price1).isSelected = true
        popview.findViewById<LinearLayout>(R.id.lin_price1).setOnClickListener {
            popview.findViewById<LinearLayout>(R.id.lin_price1).isSelected = true
            popview.findViewById<LinearLayout>(R.id.lin_price2).isSelected = false
            popview.findViewById<LinearLayout>(R.id.lin_price3).isSelected = false
            // An empty memberList means requestVipList has not succeeded yet, so the fixed
            // fallback tier is used instead of an index lookup.
            if (memberList.size == 0) {
                memberId = 10
                memberMoney = "30"
            } else {
                memberId = memberList[0].id
                memberMoney = memberList[0].money
            }
        }
        popview.findViewById<LinearLayout>(R.id.lin_price2).setOnClickListener {
            popview.findViewById<LinearLayout>(R.id.lin_price1).isSelected = false
            popview.findViewById<LinearLayout>(R.id.lin_price2).isSelected = true
            popview.findViewById<LinearLayout>(R.id.lin_price3).isSelected = false
            if (memberList.size == 0) {
                memberId = 11
                memberMoney = "40"
            } else {
                memberId = memberList[1].id
                memberMoney = memberList[1].money
            }
        }
        popview.findViewById<LinearLayout>(R.id.lin_price3).setOnClickListener {
            popview.findViewById<LinearLayout>(R.id.lin_price1).isSelected = false
            popview.findViewById<LinearLayout>(R.id.lin_price2).isSelected = false
            popview.findViewById<LinearLayout>(R.id.lin_price3).isSelected = true
            if (memberList.size == 0) {
                memberId = 12
                memberMoney = "50"
            } else {
                memberId = memberList[2].id
                memberMoney = memberList[2].money
            }
        }


        popview.findViewById<Button>(R.id.btn_purchase).setOnClickListener {
            Log.d(TAG, "setPopWindow: ++++++++++++"+memberId)
            // PayBealoon is cleared here and set back to true only by later callbacks in the chain
            // (a failed or paused channel, requestOrder, payItem or showPopListView), so extra
            // taps in between do nothing.
            if (PayBealoon==true){
                showLoading(activity)
                requestChannel()
                PayBealoon=false
            }
        }
        mPopupWindow.isFocusable = true
        // The size follows the default display: a 1080 by 2400 screen gives a popup of 864 by
        // 1920.
        mPopupWindow.width = activity!!.windowManager.defaultDisplay.width * 8 / 10
        mPopupWindow.height = activity!!.windowManager.defaultDisplay.height * 8 / 10
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
        // 软键盘弹出时调整布局大小
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mPopupWindow.isTouchable = true
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.animationStyle = R.style.ActionCenter
        // Every way of closing the popup, including an outside touch, restores full window opacity
        // after bgAlpha(0.5f) dimmed it.
        mPopupWindow.setOnDismissListener { bgAlpha(1f) }
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }

    /**
     * Builds the per-row action popup with save, delete, rename and cancel. The local popview
     * hides the field of the same name, so this.popview in the save handler is the VIP layout from
     * setPopWindow.
     */
    private fun setCentetPopWindow() {
        var popview = LayoutInflater.from(activity).inflate(R.layout.layout_view_dialog_center, null)
        centerView=popview
        popview.tvSave.click {
            val link = mList[num].long_link
            centerPopup.dismiss()
            // isMember comes from requestMember; until that succeeds it is false, and save opens
            // the VIP popup instead of downloading.
            if (isMember) {
                val title =mList[num].title
                requestDownload(link, true, title)
            }else {
                mPopupWindow.showAtLocation(this.popview, Gravity.CENTER, 0, 0)
                bgAlpha(0.5f)
            }
            clearDialog()
        }
        centerView.tvDelete.click {
            // Sends the tapped row's id to the full-delete endpoint with status "-1"; that
            // request's success callback reloads the list and closes this popup.
            requestDelete(mList[num].id, true, "-1")
            clearDialog()
        }
        centerView.tvRename.click {
            clearDialog()
            // The rename dialog gets this fragment through RenameClickListener, and requestRename
            // is public to take the entered title.
            ActionConfirmEditTextDialog(context!!)
                .setTitle("重命名")
                .setConfirmText("确定")
                .setCancelText("取消")
                .setOnClickListener(RenameClickListener(this@Home3Fragment))
                .show()
        }
        //自定义取消按钮
        centerView.tvCancel.click {
            centerPopup.dismiss()
            bgAlpha(1f)
        }

        centerPopup = PopupWindow(centerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        centerPopup.isFocusable = true
        // Only the width is set, to 60% of the display (648 px on a 1080 px wide screen); the
        // height stays wrap_content.
        centerPopup.width = activity!!.windowManager.defaultDisplay.width * 6 / 10
        centerPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
        // 软键盘弹出时调整布局大小
        centerPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        centerPopup.isTouchable = true
        centerPopup.isOutsideTouchable = true
        centerPopup.animationStyle = R.style.ActionCenter
        centerPopup.setOnDismissListener { bgAlpha(1f) }
        if (centerPopup.isShowing) {
            centerPopup.dismiss()
        }
    }

    /**
     * Fetches the payment configuration that paymentInformation reads. config is lateinit and is
     * assigned only when the parsed bean is not null, so until a response arrives, reading it
     * throws.
     */
    private fun requestConfig() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type", "sand")
        Logger.d("test", "配置信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestConfig, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "配置信息+++++ data:$data")
                val bean = Gson().fromJson(data.toString(), ConfigBean::class.java)
                if (bean != null) {
                    config =bean
                }
            }

            override fun onError(meg: String) {
            }
        })
    }

    /**
     * Loads the membership tiers for app_id 71, makes the first tier the current choice and writes
     * three prices and durations into the VIP popup. The labels are read at indexes 0 to 2, so the
     * layout expects three tiers in the response.
     */
    private fun requestVipList() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 71)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipList, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "会员列表 data:$data")
                val response = Gson().fromJson(data.toString(), VipListResponse::class.java)
                response.data?.apply {
                    // Once memberList is not empty, the price row handlers read tiers from it
                    // instead of using the fixed fallback values.
                    memberList = this
                    memberId = memberList[0].id
                    memberMoney = memberList[0].money
                    popview.findViewById<TextView>(R.id.price1_price).text = StringUtil.ifMoney(memberList[0].money) + "元"
                    popview.findViewById<TextView>(R.id.price2_price).text = StringUtil.ifMoney(memberList[1].money) + "元"
                    popview.findViewById<TextView>(R.id.price3_price).text = StringUtil.ifMoney(memberList[2].money) + "元"

                    // day_time is shown with the unit 天 added, so a value of 30 becomes "30天".
                    popview.findViewById<TextView>(R.id.price1_time).text = memberList[0].day_time.toString() + "天"
                    popview.findViewById<TextView>(R.id.price2_time).text = memberList[1].day_time.toString() + "天"
                    popview.findViewById<TextView>(R.id.price3_time).text = memberList[2].day_time.toString() + "天"
                }

            }

            override fun onError(meg: String) {
                Logger.d("test", "会员列表 meg:$meg")
            }
        })
    }

    /**
     * Takes down the floating recycle menu so it does not stay on screen while the fragment is not
     * visible.
     */
    override fun onPause() {
        super.onPause()
        Log.d("location", "onPause")
        clearDialog()
    }

    /**
     * Shows the floating recover and delete menu at the given screen position. The FloatWindow is
     * built only when none exists for the deleteDialog tag; clearDialog destroys it, so the next
     * call builds it again at the new location. The click handlers are attached again on each
     * call, so they act on the item passed in most recently.
     */
    private fun showDialogRecycle(location: IntArray, recycleItem: VideoListResponse.DataBean.ListBean, b: Boolean) {
        if (FloatWindow.get(deleteDialog) == null) {
            view_delete = LayoutInflater.from(context).inflate(R.layout.layout_view_dialog_delete, null)
            FloatWindow
                    .with(BaseApplication.mContext)
                    .setView(view_delete!!)
                    .setWidth(DensityUtil.dip2px(BaseApplication.mContext, 110)) //设置悬浮控件宽高
                    .setHeight(DensityUtil.dip2px(BaseApplication.mContext, 82))
                    .setX(location[0])          //设置控件初始位置
                    .setY(location[1])
                    .setDesktopShow(false)       //桌面显示
                    .setTag(deleteDialog)
                    .setMoveType(1)
                    .build()
            lastTag = deleteDialog
        }
        FloatWindow.get(deleteDialog).show()
        view_delete?.visibility = View.VISIBLE
        view_delete?.findViewById<TextView>(R.id.tvRecover)?.click {
            // Recover goes to the soft-delete endpoint with status "1", while full delete below
            // goes to the complete-delete endpoint with status "-1".
            requestDelete(recycleItem.id, false, "1")
            clearDialog()
        }
        view_delete?.findViewById<TextView>(R.id.tvDeleteComplete)?.click {
            requestDelete(recycleItem.id, true, "-1")
            clearDialog()
        }
    }

    /**
     * Posts the new title for file id i; on success it closes the action popup, shows a toast and
     * reloads whichever list state selects. A failure is only logged.
     */
    fun requestRename(content: String, i: Int) {
        val json = JSONObject()
        json.put("file_id", i)
        json.put("title", content)
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "重命名 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestRename, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "重命名 data:$data")
                centerPopup.dismiss()
                this@Home3Fragment.toast("重命名成功")
                if (state) requestRecycleList() else requestVideoList()
            }

            override fun onError(meg: String) {
                Logger.d("test", "重命名 meg:$meg")
            }
        })
    }

    /**
     * Downloads one video file on the thread it runs on and asks to open the file when the
     * download ends. The file name is title, then the current milliseconds, then "video.mp4", so
     * title "clip" at 12345 ms gives "clip12345video.mp4".
     */
    inner class DownloadRunnable(u: String, b: Boolean, title: String) : Runnable {
        private var url: String? = null
        private var fileName: String? = null
        private var isOPen: Boolean = false

        init {
            url = u
            isOPen = b
            fileName = title + System.currentTimeMillis() + "video.mp4"
        }

        override fun run() {
            // The target folder is "Tools" in the public external storage root.
            val dir = Environment.getExternalStoragePublicDirectory("Tools")
            val file = File(dir.absolutePath + "/" + fileName)
            // The canonical path must begin with the folder's canonical path plus a separator, so
            // a title with ".." segments that leads outside the folder, or a path that cannot be
            // resolved, ends the run with a failure log before any request is made.
            val insideDir = try {
                file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
            } catch (e: Exception) {
                false
            }
            if (!insideDir) {
                Logger.d("Download", "下载失败")
                return
            }
            HttpRequest.download(url!!, file, object : FileDownloadCallback() {
                //开始下载
                override fun onStart() {
                    super.onStart()
                    Logger.d("Download", "开始下载")
                }

                override fun onProgress(progress: Int, networkSpeed: Long) {
                }

                override fun onFailure() {
                    Logger.d("Download", "下载失败")

                }

                // Only the success callback opens the file; on failure only a log line is written.
                override fun onDone() {
                    Logger.d("Download", "下载成功")
                    openVideo("get", file)
                }
            })
        }
    }

    /**
     * Starts a DownloadRunnable on a new thread when the link is not null or empty, per isNotNull;
     * any exception while starting the thread is only logged.
     */
    private fun requestDownload(longLink: String?, b: Boolean, title: String) {
        if (!longLink.isNotNull()) return
        try {
            Logger.d("Download", "requestDownload")
            if (longLink.isNotNull()) {
                val runnable = DownloadRunnable(longLink!!, b, title)
                Thread(runnable).start()
            }
        } catch (e: Exception) {
            Logger.e("error", "e:" + e)
        }
    }

    /**
     * Deletes or recovers one file. The id goes out as a bracketed string, so id 42 is sent as
     * "[42]"; isDelete chooses the complete-delete endpoint, otherwise the soft-delete one, and
     * status is passed on as given.
     */
    private fun requestDelete(i: Int, isDelete: Boolean, status: String) {
        val json = JSONObject()
        json.put("file_id", "[${i}]")
        json.put("status", status)
        json.put("token", SaveUtil.getToken())
        val url: String = if (isDelete) ApiConfig.requestDeleteComplete else ApiConfig.requestDeleteVideo
        Logger.d("test", "删除视频 json:$json")
        Logger.d("test", "删除视频 url:$url")
        OkHttpUtils.getInstance().postJson(url, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "删除视频 data:$data")
                // The list is reloaded before the popup is closed, and both happen only on
                // success.
                if (state) requestRecycleList() else requestVideoList()
                centerPopup.dismiss()
            }

            override fun onError(meg: String) {
                Logger.d("test", "删除视频 meg:$meg")
            }
        })
    }

    /**
     * Batch form that sends idList as the file_id array. Status "2" is left out of the body, and
     * only the pair of recycle-bin state with status "2" goes to the complete-delete endpoint:
     * state true with "2" gives requestDeleteComplete, any other pair gives requestDeleteVideo.
     */
    private fun requestDelete(status: String) {
        val json = JSONObject()
        Logger.d("test", "删除视频 file_id:$idList")
        json.put("file_id", idList)
        if (status!="2"){
            json.put("status", status)
        }
        json.put("token", SaveUtil.getToken())
        val url: String = if (state==true&& status=="2") {
            Log.d(TAG, "requestDelete: +++++++++++++1")
            ApiConfig.requestDeleteComplete
        }else {
            Log.d(TAG, "requestDelete: +++++++++++++2")
            ApiConfig.requestDeleteVideo
        }
        Logger.d("test", "删除视频 json:$json")
        Logger.d("test", "删除视频 url:$url")
        OkHttpUtils.getInstance().postJson(url, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "删除视频 data:$data")
                if (state) requestRecycleList() else requestVideoList()
            }

            override fun onError(meg: String) {
                Logger.d("test", "删除视频 meg:$meg")
            }
        })
    }

    /**
     * Runs on every return to the screen. In the recycle tab it only reloads the recycle list; in
     * the video tab it also fetches the VIP tiers, membership status, the video list and the
     * payment config, none of which waits for the others.
     */
    override fun onResume() {
        super.onResume()
        if (state) {
            requestRecycleList()
        } else {
            requestVipList()
            requestMember()
            requestVideoList()
            requestConfig()
        }
    }

    /**
     * Destroys the floating window by lastTag, skipped while lastTag is still empty, and hides its
     * view; any exception raised by FloatWindow is swallowed so pause and click handlers can call
     * this at any time.
     */
    fun clearDialog() {
        try {
            if (lastTag.isNotNull()) FloatWindow.destroy(lastTag)
            view_delete?.visibility = View.GONE
        } catch (e: Exception) {

        }
    }

    /**
     * Loads the recycle bin with type "-1" and shows only the first element's list. Unlike
     * requestVideoList, an empty result still shows the empty RecyclerView and keeps the no_more
     * view hidden.
     */
    private fun requestRecycleList() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type", "-1")
        Logger.d("test", "回收站视频 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVideoListByToken, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "回收站视频 data:$data")
                val response = Gson().fromJson(data.toString(), VideoListResponse::class.java)
                // The list is cleared before parsing its replacement, so an empty or null data
                // field leaves the screen empty rather than showing old rows.
                mList.clear()
                response.data?.apply {
                    if (size > 0) {
                        val list = get(0).list
                        mList.addAll(list)
                    }
                }
                isAll = false
                // Views are reached with ?. because the response can arrive after the fragment's
                // views are gone, and the synthetic properties are then null.
                no_more?.visibility = View.GONE
                rvRecord?.visibility = View.VISIBLE
                mAdapter.setList(mList)
                rvRecord?.adapter?.notifyDataSetChanged()
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
            }

            override fun onError(meg: String) {
                Logger.d("test", "获取用户视频 meg:$meg")
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
            }
        })
    }
    /**
     * Reads the user record and sets isMember; any member_type other than 1 counts as a member, so
     * 0 and 2 both give true. A missing data field leaves the last value unchanged.
     */
    private fun requestMember() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUser, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户信息 data:$data")
                val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                if (bean.data == null) return
                isMember = bean.data.member_type != 1

            }

            override fun onError(meg: String) {
                Logger.d("test", "用户信息 meg:$meg")
            }
        })
    }

    /**
     * Loads the user's videos with type "3" and shows only the list of the first data element;
     * null or empty data switches to the no_more view. Both outcomes, and errors too, end the
     * refresh and load-more animations.
     */
    private fun requestVideoList() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type", "3")
        Logger.d("test", "获取用户视频 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVideoListByToken, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取用户视频 data:$data")
                val response = Gson().fromJson(data.toString(), VideoListResponse::class.java)
                mList.clear()
                if (response.data != null && response.data.size >= 1) {
                    val list = response.data[0].list
                    mList.addAll(list)
                        mAdapter.setList(mList)
                        mAdapter.notifyDataSetChanged()
                        no_more?.visibility = View.GONE
                        rvRecord?.visibility = View.VISIBLE

                } else {
                    no_more?.visibility = View.VISIBLE
                    rvRecord?.visibility = View.GONE
                }
                isAll = false
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
            }

            override fun onError(meg: String) {
                Logger.d("test", "获取用户视频 meg:$meg")
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
            }
        })
    }

    private fun openVideo(apkName: String, file: File) {
        val old = StrictMode.getVmPolicy()
        try {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            val uri: Uri = Uri.fromFile(file)
            intent.setDataAndType(uri, "video/avc")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        } finally {
            StrictMode.setVmPolicy(old)
        }
    }
    
    /**
     * Sets the alpha of the host activity's window; the popups use 0.5 to dim the screen and 1 to
     * restore it when they close.
     */
    fun bgAlpha(f: Float) {
        val lp = activity!!.window.attributes
        lp.alpha = f
        activity!!.window.attributes = lp
    }

    /**
     * Asks which payment channel is active for app_id 71 and the build flavor, then goes on with
     * the first channel's pay_status. Four named values continue with requestOrderList; "false" or
     * a null data field end the flow with a "recharge paused" toast and reset the loading
     * indicator and PayBealoon.
     */
    private fun requestChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 71)
        json.put("code", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "获取支付信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取支付信息 data:$data")
                val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (bean.data != null) {
                    // A pay_status that matches no branch changes nothing here, so the loading
                    // indicator and PayBealoon keep the state the buy button left them in.
                    when (bean.data[0].pay_status) {
                        "alipay" ->requestOrderList(memberId,memberMoney,"alipay")
                        "reapal" ->requestOrderList(memberId,memberMoney,"reapal")
                        "sxy" ->requestOrderList(memberId,memberMoney,"sxy")
                        "sand" ->requestOrderList(memberId,memberMoney,"sand")
                        "false" ->{
                            this@Home3Fragment.toast("暂停会员充值业务！")
                            hideLoading1()
                            PayBealoon=true
                        }
                    }
                }else {
                    this@Home3Fragment.toast("暂停会员充值业务！")
                    hideLoading1()
                    PayBealoon=true
                }
            }

            override fun onError(meg: String) {
                Logger.d("test", "获取支付信息 meg:$meg")
                hideLoading1()
                PayBealoon=true
            }
        })
    }
    /**
     * True while no purchase request is running; the buy button clears it, and the callbacks
     * listed above set it back.
     */
    var PayBealoon:Boolean = true
    //获取支付方式
    private fun requestOrderList(i: Int,money: String,str: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "获取支付信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayType, json.toString(), Home3PayTypeCallBack(str, this, i, money))
    }

    /**
     * Ends the loading state and reopens the buy button first, then posts an order for level i and
     * gives the order string in the response to executePay; errors are only logged.
     */
    internal fun requestOrder(i: Int) {
        hideLoading1()
        PayBealoon=true

        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("level_id", i)
        Logger.d("test", "获取订单信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOrder, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取订单信息 data:$data")
                val response = Gson().fromJson(data.toString(), OrderResponse::class.java)
                val data = response.data
                executePay(data)
            }

            override fun onError(meg: String) {
                Logger.d("test", "获取订单信息 meg:$meg")
            }
        })
    }
    //以下是支付方式
    internal fun payItem(i:Int,code: String,b: Int) {
        hideLoading1()
        PayBealoon=true
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("merchant_type", code)
        json.put("pay_type", b)
        json.put("terminal_info", MacUtil.getIMEI(activity)+"_"+MacUtil.getMac(activity)+"/"+MacUtil.getSerialNumber()+"_"+MacUtil.getUniquePsuedoID())
        json.put("level_id", i)
        json.put("ip",MacUtil.getlocalIp())
        Logger.d("test", "获取订单信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayItem, json.toString(), Home3PayItemCallBack(code, this, b))
    }

    /**
     * Shows the bottom sheet for choosing the payment method. The choice starts as 1 (WeChat, the
     * radio checked by default) and becomes 2 for Alipay; it lives in an AtomicReference so the
     * button handler reads the latest choice at tap time.
     */
    fun showPopListView(i: Int,money:String,code:String) {
        hideLoading1()
        PayBealoon=true
        //1、构建Builder
        val view: View = LayoutInflater.from(activity).inflate(R.layout.template_order_payment_method, null)
        //xml包裹另一层
        val parentView = LayoutInflater.from(activity).inflate(R.layout.activity_vip, null)
        val payType = AtomicReference<Int?>(1)
        //window大小
        val popWindow = CustomPopWindow.PopupWindowBuilder(activity)
                .setView(view)
                .size(WindowManager.LayoutParams.MATCH_PARENT, 1500) //显示大小
                .setOnDissmissListener {
                }
                //设置弹出窗口动画,
                .setAnimationStyle(R.style.PopAnimation)
                .create()
                .showAtLocation(parentView, Gravity.BOTTOM, 0, 0) //弹出位置
        view.findViewById<RadioGroup>(R.id.op_RadioGroup)
                .check(R.id.op_weChat_payment)
        // The button label follows the method and price, so money "30" reads "微信：30元" and, after
        // switching, "支付宝：30元".
        view.findViewById<Button>(R.id.op_button).text = "微信：" + money + "元"
        view.findViewById<TextView>(R.id.op_price).text = money

        view.findViewById<RadioGroup>(R.id.op_RadioGroup)?.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.op_weChat_payment -> {
                    view.findViewById<Button>(R.id.op_button).text = "微信：" + money + "元"
                    payType.set(1)
                }
                R.id.op_aliPay -> {
                    view.findViewById<Button>(R.id.op_button).text = "支付宝：" + money + "元"
                    payType.set(2)
                }

            }
        }
        view.findViewById<Button>(R.id.op_button)?.click(Home3PayButtonClick(popWindow, this, i, code, payType))
    }

    /**
     * Builds the cashier order JSON from the server's pay item plus fields from config, then gives
     * it to PayUtil.CashierPay. Any exception, including reading config before requestConfig has
     * set it, shows a failure toast and returns without starting the cashier.
     */
    fun paymentInformation(data: PayItem.Data) {
        var orderJson = JSONObject()
        try {
            orderJson.put("version", data.version)
            orderJson.put("sign_type", "MD5")
            orderJson.put("mer_no", data.mer_no)
            orderJson.put("mer_key", data.mer_key)
            orderJson.put("mer_order_no", data.mer_order_no)
            orderJson.put("create_time", data.create_time)
            orderJson.put("expire_time", data.expire_time)
            orderJson.put("order_amt", data.order_amt)
            orderJson.put("notify_url", data.notify_url)
            orderJson.put("return_url", data.return_url)
            orderJson.put("create_ip", data.create_ip)
            orderJson.put("goods_name", data.goods_name)
            orderJson.put("store_id", data.store_id)
            orderJson.put("product_code", data.product_code)
            orderJson.put("clear_cycle", data.clear_cycle)

            val jsobj = JSONObject()
            orderJson.put("pay_extra", data.pay_extra)
            jsobj.put("mer_app_id", config.mer_app_id)
            jsobj.put("openid", config.openid)
            jsobj.put("buyer_id", config.buyer_id)
            jsobj.put("wx_app_id", config.wx_app_id)
            jsobj.put("gh_ori_id", config.gh_ori_id)
            jsobj.put("path_url", config.path_url)
            jsobj.put("miniProgramType", config.miniProgramType)

            orderJson.put("accsplit_flag", config.accsplit_flag)
            orderJson.put("jump_scheme",config. jump_scheme)
            orderJson.put("activity_no", config.activity_no)
            orderJson.put("benefit_amount",config. benefit_amount)
            val sign_key = config.signKey
            val signValue = HashMap<String, String>()
            // getString throws when a key is missing, and JSONObject.put with a null value removes
            // the key, so a null in any of these required fields reaches the catch block.
            signValue["version"] = orderJson.getString("version")
            signValue["mer_no"] = orderJson.getString("mer_no")
            signValue["mer_key"] = orderJson.getString("mer_key")
            signValue["mer_order_no"] = orderJson.getString("mer_order_no")
            signValue["create_time"] = orderJson.getString("create_time")
            signValue["order_amt"] = orderJson.getString("order_amt")
            signValue["notify_url"] = orderJson.getString("notify_url")
            signValue["create_ip"] = orderJson.getString("create_ip")
            signValue["store_id"] = orderJson.getString("store_id")
            signValue["pay_extra"] = orderJson.getString("pay_extra")
            signValue["accsplit_flag"] = orderJson.getString("accsplit_flag")
            signValue["sign_type"] = orderJson.getString("sign_type")
            // activity_no and benefit_amount join the signing map only when they are non-empty, so
            // missing optional values are left out rather than added as empty strings.
            if (!TextUtils.isEmpty(orderJson.optString("activity_no"))) {
                signValue["activity_no"] = orderJson.getString("activity_no")
            }
            if (!TextUtils.isEmpty(orderJson.optString("benefit_amount"))) {
                signValue["benefit_amount"] = orderJson.getString("benefit_amount")
            }

            val signs = MD5Utils.sortMap(signValue)
            val builder1 = StringBuilder()
            for (e in signs) {
                val key = e.key
                val value = e.value
                // The logged key=value& string shows mer_key as *** instead of its value.
                builder1.append(key).append("=").append(if (key == "mer_key") "***" else value).append("&")
            }
            Log.d("test", builder1.toString())
            builder1.append("key").append("=").append(sign_key)
            // The signature sent is the one the server returned in data.sign.
            orderJson.put("sign", data.sign)
            // The logged copy of the order masks mer_key; orderJson itself still holds the real
            // value for CashierPay.
            Log.d("test", JSONObject(orderJson.toString()).put("mer_key", "***").toString())

        } catch (e: Exception) {
            e.stackTrace
            this@Home3Fragment.toast("支付信息获取失败")
            return
        }
        PayUtil.CashierPay(activity, orderJson.toString())
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread; its result map
     * goes back as a Message whose what is SDK_PAY_FLAG, sent to CtAccountJsBridge.mHandler.
     */
    private fun executePay(s: String) {
        val runnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(s, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            CtAccountJsBridge.mHandler.sendMessage(msg)
        }

        val payThread = Thread(runnable)
        payThread.start()
    }

    /**
     * Opens the WeChat mini program that completes a cashier payment. The path is pathUrl with
     * "token_id=" and the token appended, so "pages/pay?" and "abc" give "pages/pay?token_id=abc";
     * miniProgramType must be numeric text, or toInt throws.
     */
    fun startWxpay(context: Context?, orderInfo: OrderInfo) {
        val wxAppId = orderInfo.wxAppId
        val wxApi: IWXAPI = WXAPIFactory.createWXAPI(context, wxAppId)
        wxApi.registerApp(wxAppId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = orderInfo.ghOriId //填小程序原始id
        req.path = orderInfo.pathUrl + "token_id=" + orderInfo.tokenId //拉起小程序页面的可带参路径
        val miniProgramType = orderInfo.miniProgramType
        req.miniprogramType = miniProgramType.toInt() //可选打开 开发版，体验版和正式版
        wxApi.sendReq(req)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("test", "requestCode:$requestCode")
        // A result with no Intent is ignored, whatever its code, and only RESULT_OK is handled
        // further.
        if (data == null) {
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PAY_CODE) {
                val info = data.getSerializableExtra("orderInfo") as OrderInfo
                // A non-empty tokenId marks the WeChat route, so the mini program is opened with
                // this order info.
                if (!TextUtils.isEmpty(info.tokenId)) { //微信支付
                    startWxpay(activity, info)
                } else if (TextUtils.isEmpty(info.tradeNo)
                    && TextUtils.isEmpty(info.sandTn)
                ) {
                    if (!TextUtils.isEmpty(info.tradeUrl)) {
                    }
                }
            } else if (requestCode == UNION_CODE) {
                // pay_result is compared ignoring case, so "SUCCESS" and "success" both give 支付成功;
                // a null or unknown value gives 支付异常, shown in a dialog with a single OK button.
                val bundle = data.extras ?: return
                val result = bundle.getString("pay_result")
                Log.i("test", "result:$result")
                val tip: String
                tip = if (result != null) {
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
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(tip)
                builder.setInverseBackgroundForced(true)
                builder.setNegativeButton("确定") { dialog, which -> dialog.dismiss() }
                builder.create().show()
            }
        }
    }

}
