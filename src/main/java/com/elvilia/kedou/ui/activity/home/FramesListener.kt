package com.elvilia.kedou.ui.activity.home

import com.elvilia.kedou.ui.view.CenterDialog
import com.elvilia.kedou.utils.SaveUtil

class FramesListener internal constructor() : CenterDialog.OnClickItemListener {
    /**
     * Positions 0 and 5 both save 60, and 1 to 4 save 20 to 50 in steps of 10. Other positions
     * change nothing.
     */
    override fun onItemClick(pos: Int, string: String) {
        when (pos) {
            0 -> SaveUtil.setFrames(60)
            1 -> SaveUtil.setFrames(20)
            2 -> SaveUtil.setFrames(30)
            3 -> SaveUtil.setFrames(40)
            4 -> SaveUtil.setFrames(50)
            5 -> SaveUtil.setFrames(60)
        }
    }
}
