/*
 * Click action for a pay button in a popup: it closes the popup, restores the activity background
 * alpha to fully opaque, then calls payItem with its fixed id and code. The pay type is read from
 * the AtomicReference only at click time, so a selection made after construction applies, and a
 * null value throws.
 */
package com.elvilia.kedou.ui.activity

import android.widget.Button
import com.elvilia.kedou.ui.view.CustomPopWindow
import java.util.concurrent.atomic.AtomicReference

internal class VipPayButtonClick internal constructor(private val mPopWindow: CustomPopWindow, private val activity: VipActivity, private val id: Int, private val code: String, private val payType: AtomicReference<Int?>) : (Button) -> Unit {
    override fun invoke(it: Button) {
        mPopWindow.dissmiss()
        activity.bgAlpha(1f)
        activity.payItem(
            id,
            code,
            payType.get()!!
        )
    }

}
