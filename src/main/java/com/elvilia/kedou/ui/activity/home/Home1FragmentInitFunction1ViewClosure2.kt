package com.elvilia.kedou.ui.activity.home

import android.widget.RelativeLayout

internal object Home1FragmentInitFunction1ViewClosure2 : (RelativeLayout) -> Unit {
    override fun invoke(layout: RelativeLayout) = Unit
}
