/*
 * Shows a two-tab header above a two-column staggered grid of public videos. initView wires the
 * tab toggles, the grid's layout, spacing and adapter, and item clicks that open PlayVideoActivity
 * with the item's long_link. It also sets pull-to-refresh to rerun start. start requests the video
 * list and, on success, refills the shared list and rebinds the adapter. Both callbacks end any
 * refresh or load-more in progress and show the refresh layout again 800 ms later.
 */
package com.elvilia.kedou.ui.activity.home

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.elvilia.kedou.PlayVideoActivity
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseViewModelFragment
import com.elvilia.kedou.bean.PublicVideoResponse
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.mvvm.view_model.TestViewModel
import com.elvilia.kedou.ui.adapter.MaterialStaggeredAdapter
import com.elvilia.kedou.utils.OkHttpUtils
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.talvanix.supersend.top.click
import com.talvanix.supersend.utils.Logger
import com.talvanix.supersend.viewcustom.recycleview.GridSpaceDecoration
import org.json.JSONObject

class Home2Fragment : BaseViewModelFragment<TestViewModel>() {

    /**
     * This is the backing list handed to the adapter in initView, and start refills it in place.
     */
    var list: MutableList<PublicVideoResponse.DataBean> = ArrayList()
    val mAdapter = MaterialStaggeredAdapter()

    companion object {
        fun newInstance(): Home2Fragment {
            return Home2Fragment()
        }
    }

    override fun layoutId(): Int {
        return R.layout.layout_home_2
    }

    override fun initData() {

    }


    /**
     * Every lookup here uses requireView, which throws when the fragment has no view, so this must
     * run only while the view exists.
     */
    override fun initView() {
        //顶部选择条
        selectBar1()
        requireView().findViewById<RelativeLayout>(R.id.bar1Layout).click {
            selectBar1()
        }
        requireView().findViewById<RelativeLayout>(R.id.bar2Layout).click {
            selectBar2()
        }

        //素材加载
        requireView().findViewById<RecyclerView>(R.id.rvMaterial).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.rvMaterial)
            .addItemDecoration(GridSpaceDecoration(4))
        mAdapter.setList(list)
        requireView().findViewById<RecyclerView>(R.id.rvMaterial).adapter = mAdapter
        // position indexes the adapter's data, which start fills from list.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            var intent = Intent(activity, PlayVideoActivity::class.java)
            intent.putExtra("url", mAdapter.data[position].long_link)
            startActivity(intent)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // Pull-to-refresh repeats the same request as the first load.
                start()
            }
    }


    override fun start() {

        // The layout stays hidden while the request runs. The safe call does nothing if the view
        // is already gone.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.INVISIBLE

        var map = HashMap<String, String>()
        map.put("app_id", "71")

        OkHttpUtils.getInstance()
            .getJson(ApiConfig.getRequestPublicVideo(), map, object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "广场 data:" + data)

                    val response: PublicVideoResponse =
                        Gson().fromJson(data.toString(), PublicVideoResponse::class.java)

                    // Clearing before addAll makes a refresh replace the items rather than append
                    // to them.
                    list.clear()
                    list.addAll(response.data)
                    mAdapter.setList(list)
                    mAdapter.notifyDataSetChanged()
                    // Both finish calls are made so that whichever of refresh or load-more started
                    // this request is ended.
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    // view?. makes the delayed step do nothing if the fragment's view is gone 800
                    // ms later.
                    Handler().postDelayed(
                        { view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE },
                        800
                    )
                }

                // On error the previous items stay in the list, and only the refresh state and the
                // layout's visibility are restored.
                override fun onError(meg: String?) {
                    Logger.d("test", "广场 meg:" + meg)
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    Handler().postDelayed(
                        { view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE },
                        800
                    )
                }
            })
    }

    /**
     * selectBar1 and selectBar2 mirror each other. Each sets the two labels' selected states and
     * the two underline views' visibility to opposite values, so one tab shows as active.
     */
    private fun selectBar1() {
        requireView().findViewById<TextView>(R.id.tvBar1).setSelected(true)
        requireView().findViewById<TextView>(R.id.tvBar2).setSelected(false)
        requireView().findViewById<View>(R.id.viewBar1).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.viewBar2).visibility = View.GONE
    }

    private fun selectBar2() {
        requireView().findViewById<TextView>(R.id.tvBar1).setSelected(false)
        requireView().findViewById<TextView>(R.id.tvBar2).setSelected(true)
        requireView().findViewById<View>(R.id.viewBar1).visibility = View.GONE
        requireView().findViewById<View>(R.id.viewBar2).visibility = View.VISIBLE
    }

    override fun providerVMClass(): Class<TestViewModel> {
        return TestViewModel::class.java
    }

}
