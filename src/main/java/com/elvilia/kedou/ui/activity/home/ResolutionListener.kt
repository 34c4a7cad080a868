package com.elvilia.kedou.ui.activity.home

import com.elvilia.kedou.ui.view.CenterDialog
import com.elvilia.kedou.utils.SaveUtil

class ResolutionListener internal constructor() : CenterDialog.OnClickItemListener {
    override fun onItemClick(pos: Int, string: String) {
        SaveUtil.setVideo(pos)
    }
}
