package com.elvilia.kedou.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

abstract class BaseViewModelActivity<VM : ViewModel> : BaseActivity() {
    protected var viewModel: VM? = null

    abstract fun providerVMClass(): Class<VM>?

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so viewModel is already available while that runs; stays null
        // if providerVMClass returns null.
        viewModel = providerVMClass()?.let { ViewModelProvider(this).get(it) }
        super.onCreate(savedInstanceState)
    }
}
