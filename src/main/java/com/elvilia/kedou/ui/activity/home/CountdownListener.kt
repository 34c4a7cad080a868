package com.elvilia.kedou.ui.activity.home

import com.elvilia.kedou.ui.view.CenterDialog
import com.elvilia.kedou.utils.SaveUtil
import com.jeremyliao.liveeventbus.LiveEventBus

class CountdownListener internal constructor() : CenterDialog.OnClickItemListener {
    /**
     * Positions 0 to 3 save delays of 0, 3, 5 and 9. Any other position keeps the saved delay but
     * still posts anim.
     */
    override fun onItemClick(pos: Int, string: String) {
        when (pos) {
            0 -> SaveUtil.setDelayTime(0)
            1 -> SaveUtil.setDelayTime(3)
            2 -> SaveUtil.setDelayTime(5)
            3 -> SaveUtil.setDelayTime(9)
        }
        LiveEventBus.get<String>("anim").post("")
    }
}
