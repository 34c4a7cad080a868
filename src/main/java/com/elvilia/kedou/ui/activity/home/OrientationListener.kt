package com.elvilia.kedou.ui.activity.home

import android.util.Log
import com.elvilia.kedou.ui.view.CenterDialog
import com.elvilia.kedou.utils.SaveUtil

class OrientationListener internal constructor(private val fragment: Home1Fragment) :
    CenterDialog.OnClickItemListener {
    override fun onItemClick(pos: Int, string: String) {
        Log.d(fragment.TAG, "onItemClick: +++++++++++$pos")
        SaveUtil.setOrientation(pos)
    }
}
