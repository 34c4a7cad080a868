package com.elvilia.kedou.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

abstract class BaseViewModelFragment<VM : ViewModel> : BaseFragment() {
    protected var viewModel: VM? = null

    abstract fun providerVMClass(): Class<VM>?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate, so unlike the activity base viewModel is still null during
        // BaseFragment's own onCreate.
        viewModel = providerVMClass()?.let { ViewModelProvider(this).get(it) }
    }

    /** 弹出所在页面的加载框 */
    fun showLoading(activity: FragmentActivity?) {
        (activity as? BaseActivity)?.showLoading()
    }

    /**
     * Does nothing when the host is not a BaseActivity.
     */
    fun hideLoading1() {
        (activity as? BaseActivity)?.hideLoading1()
    }
}
