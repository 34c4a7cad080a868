/*
 * Test fragment that, when tvStart is tapped, posts a fixed string on the LiveEventBus channel
 * "test", which TestFragment observes. It uses the layout_test_banner layout and TestViewModel,
 * and its data and start hooks do nothing.
 */
package com.elvilia.kedou.test

import android.widget.TextView
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseViewModelFragment
import com.elvilia.kedou.mvvm.view_model.TestViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.talvanix.supersend.top.click

class BannerFragment : BaseViewModelFragment<TestViewModel>() {

    companion object {
        fun newInstance(): BannerFragment {
            return BannerFragment()
        }
    }

    override fun initView() {
        // If view or tvStart is null here, the safe calls skip wiring the click and no error is
        // raised.
        view?.findViewById<TextView>(R.id.tvStart)?.click {
            LiveEventBus.get<String>("test").post("内容")
        }
    }

    override fun initData() {

    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.layout_test_banner
    }

    override fun providerVMClass(): Class<TestViewModel>? {
        return TestViewModel::class.java
    }
}
