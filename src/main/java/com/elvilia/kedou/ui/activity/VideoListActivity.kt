/*
 * Shows the user's video list and lets the user publish or delete entries. initData reads the
 * "type" and "release" extras, switches publish mode on for both the activity and the adapter,
 * then requestData posts them with the token and replaces the list with the response. Publish and
 * delete clicks each post a file id and, on success, call requestData again so the list matches
 * the server. Pull-to-refresh and load-more both refetch the whole list rather than a page, and
 * every response callback stops both spinners.
 */
package com.elvilia.kedou.ui.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.elvilia.kedou.bean.VideoListResponse
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.ui.adapter.VideoListAdapter
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.SaveUtil
import com.elvilia.kedou.utils.toast
import com.google.gson.Gson
import com.talvanix.supersend.utils.Logger
import kotlinx.android.synthetic.main.activity_video_list.*
import org.json.JSONObject

class VideoListActivity : BaseActivity() {
    private var isPublish = false
    private val mList = mutableListOf<VideoListResponse.DataBean>()
    private var type = ""
    private var release = ""
    private val mAdapter = VideoListAdapter()

    override fun layoutId(): Int {
        return R.layout.activity_video_list
    }

    override fun initData() {
        type = intent.getStringExtra("type") ?: ""
        release = intent.getStringExtra("release") ?: ""

        // Publish mode is on when release is "1" with no type, or when type is "3"; for example
        // release "1" with type "2" leaves it off.
        if (release == "1" && type == "") {
            isPublish = true
            mAdapter.isPublish = true
        }

        if (type == "3") {
            isPublish = true
            mAdapter.isPublish = true
        }

        requestData()
    }


    private fun requestData() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("type", type)
        json.put("release", release)

        Logger.d("test", "获取视频 json:${json}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVideoListByToken, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {

                Logger.d("test", "获取视频 data:${data}")
                val resp = Gson().fromJson(data.toString(), VideoListResponse::class.java)
                // Clearing first makes each response replace the list; a null data field leaves
                // the list empty.
                mList.clear()
                if (resp.data != null) {
                    mList.addAll(resp.data)
                }
                mAdapter.setList(mList)
                // A full data-set change redraws every row, since the whole list may have been
                // replaced.
                mAdapter.notifyDataSetChanged()

                // Both flags are reset because requestData serves both the refresh and the
                // load-more gesture.
                swipeToLoadLayout?.isLoadingMore = false
                swipeToLoadLayout?.isRefreshing = false

            }

            override fun onError(meg: String) {
                Logger.d("test", "获取视频 meg:${meg}")
                // On error the list keeps its previous contents; only the spinners are stopped.
                swipeToLoadLayout?.isLoadingMore = false
                swipeToLoadLayout?.isRefreshing = false
            }
        })
    }


    override fun start() {

    }

    override fun initView() {
        setTop("视频管理")
        swipe_target.layoutManager = LinearLayoutManager(this)
        swipe_target.adapter = mAdapter

        /**九宫格点击*/
        mAdapter.setOnItemClickListener(object : VideoListAdapter.OnItemClickListener {
            override fun onItemClick(index: Int, position: Int, view: View) {
                // index picks the group in the adapter data and position the item within that
                // group's list; that item's id becomes the file_id sent to the server.
                val file_id = mAdapter.data.get(index).list.get(position).id
                requestPublish(file_id)
            }
        })

        /**删除点击事件*/
        mAdapter.setOnLayoutListener(object : VideoListAdapter.OnLayoutListener {
            override fun onItemClick(index: Int, position: Int, view: View) {
                // Same group-then-item lookup as the grid click, but the id is sent for deletion.
                val file_id = mAdapter.data.get(index).list.get(position).id
                requestDelete(file_id)
            }
        })


        //刷新监听
        swipeToLoadLayout.setOnRefreshListener {
            requestData()
        }
        //加载更多监听
        swipeToLoadLayout.setOnLoadMoreListener {
            requestData()
        }
    }


    /**
     * 发布视频接口
     */
    private fun requestPublish(fileId: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        // release "1" is sent to mark the chosen file as published.
        json.put("release", "1")
        json.put("file_id", fileId)

        Logger.d("test", "发布 json:${json}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPublishVideo, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {

                Logger.d("test", "发布 data:${data}")

                toast(this@VideoListActivity, "发布成功")

                // Refetching shows the server's updated state of the published file.
                requestData()
            }

            override fun onError(meg: String) {
                Logger.d("test", "发布 meg:${meg}")
            }
        })
    }


    /**
     * 删除视频接口
     */
    private fun requestDelete(fileId: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("file_id", fileId)
        // status "-1" is the value sent to request deletion of the file.
        json.put("status", "-1")

        Logger.d("test", "删除 json:${json}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestDeleteComplete, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {

                Logger.d("test", "删除 data:${data}")
                toast(this@VideoListActivity, "删除成功")

                // Refetching drops the deleted entry from the list.
                requestData()
            }

            override fun onError(meg: String) {
                Logger.d("test", "发布 meg:${meg}")
            }
        })
    }


}
