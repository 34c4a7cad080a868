/*
 * Test fragment that shows, in tvTest, each String posted on the LiveEventBus channel "test",
 * which BannerFragment posts to on tap; its data and start hooks do nothing.
 */
package com.elvilia.kedou.test

import android.widget.TextView
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseViewModelFragment
import com.elvilia.kedou.mvvm.view_model.TestViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

class TestFragment : BaseViewModelFragment<TestViewModel>() {

    companion object {
        fun newInstance(): TestFragment {
            return TestFragment()
        }
    }

    override fun initView() {
        // The fragment is passed as lifecycle owner, and requireView() throws if a value is
        // handled while the fragment has no view.
        LiveEventBus.get("test",String::class.java).observe(this){
            requireView().findViewById<TextView>(R.id.tvTest).text=it
        }
    }

    override fun initData() {

    }

    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.layout_test
    }

    override fun providerVMClass(): Class<TestViewModel>? {
        return TestViewModel::class.java
    }
}
