/*
 * Shows a test layout in which a click anywhere on the root layout runs
 * CountDownAnimUtil.clickAnimal.
 */
package com.elvilia.kedou

import android.view.animation.AnimationSet
import android.widget.LinearLayout
import com.elvilia.kedou.base.BaseActivity
import com.elvilia.kedou.utils.CountDownAnimUtil
import com.talvanix.supersend.top.click

class TestActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_test
    }

    override fun initData() {

    }

    override fun start() {
    }

    /**
     * Runs after BaseActivity has called setContentView, so the rootLayout lookup finds the view.
     */
    override fun initView() {
        findViewById<LinearLayout>(R.id.rootLayout).click {
            //启动放大缩小动画
            CountDownAnimUtil.clickAnimal()
        }
    }

    val set = AnimationSet(true);

    private var num = 3
    private var currentNum = -1

}
