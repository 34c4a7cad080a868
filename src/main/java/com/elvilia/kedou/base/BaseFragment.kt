/*
 * Base for fragments that supply a layout id and three setup hooks. Once the host activity exists,
 * initData, initView and start run in that order. The loading helpers look up toolbar views in the
 * host activity by id and toggle their visibility.
 */
package com.elvilia.kedou.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elvilia.kedou.R

abstract class BaseFragment : Fragment() {

    val TAG = javaClass.simpleName


    /**
     * 获取布局文件
     */
    abstract fun layoutId(): Int

    /**
     * 初始化view的各种配置
     */
    abstract fun initView()

    /**
     * 初始化data的数据
     */
    abstract fun initData()

    /**
     * Inflating with a null parent means the root's XML layout_ parameters are not applied.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(layoutId(), null)

    abstract fun start()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Data is set up before views, so initView can rely on what initData prepared.
        initData()
        initView()
        start()
    }

    open fun showLoading() {
        // If there is no host activity or these ids are missing, the safe calls make this do
        // nothing.
        activity?.findViewById<TextView>(R.id.toolbar_title)?.visibility = View.GONE
        activity?.findViewById<ImageView>(R.id.toolbar_loading)?.visibility = View.VISIBLE
    }

    open fun hideLoading() {
        activity?.findViewById<TextView>(R.id.toolbar_title)?.visibility = View.VISIBLE
        activity?.findViewById<ImageView>(R.id.toolbar_loading)?.visibility = View.GONE
        // Also stops any animation still running on the loading image.
        activity?.findViewById<ImageView>(R.id.toolbar_loading)?.clearAnimation()
    }

    open fun isLoading(): Boolean {
        val loadingVisibility = activity?.findViewById<ImageView>(R.id.toolbar_loading)?.visibility
        // Returns false when there is no activity or no loading view.
        return loadingVisibility != null && loadingVisibility == View.VISIBLE
    }

    open fun showSearchLoading() {
        activity?.findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.GONE
    }

    open fun hideSearchLoading() {
        activity?.findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.VISIBLE
    }
}
