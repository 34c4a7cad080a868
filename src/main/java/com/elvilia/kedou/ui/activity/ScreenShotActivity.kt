/*
 * Screen-capture screen that only inflates its layout and does nothing else.
 */
package com.elvilia.kedou.ui.activity

import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity

class ScreenShotActivity : BaseActivity(){

    override fun initView() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_screen_shot
    }

    override fun initData() {

    }

    override fun start() {


    }

}
