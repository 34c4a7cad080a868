/*
 * A function object taking a RelativeLayout that does nothing when invoked.
 */
package com.elvilia.kedou.ui.activity.home

import android.widget.RelativeLayout

internal object StopRecordClick : (RelativeLayout) -> Unit {
    override fun invoke(layout: RelativeLayout) = Unit
}
