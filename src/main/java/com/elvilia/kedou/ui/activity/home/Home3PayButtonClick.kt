package com.elvilia.kedou.ui.activity.home

import android.widget.Button
import com.elvilia.kedou.ui.view.CustomPopWindow
import java.util.concurrent.atomic.AtomicReference

internal class Home3PayButtonClick(private val mPopWindow: CustomPopWindow, private val fragment: Home3Fragment,
                            private val id: Int, private val code: String, private val payType: AtomicReference<Int?>) : (Button) -> Unit {
    /**
     * payType must be set before the click, or get()!! throws. Unlike the activity version, this
     * does not reset the background alpha.
     */
    override fun invoke(it: Button) {
        mPopWindow.dissmiss()
        fragment.payItem(id, code, payType.get()!!)
    }
}
