/*
 * A ClassicsHeader pull-to-refresh header whose colors are changed: the background and primary
 * color use colorPrimaryDark, and the accent color is white.
 */
package com.elvilia.kedou.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.elvilia.kedou.R
import com.scwang.smart.refresh.header.ClassicsHeader

class MyRefreshHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ClassicsHeader(context, attrs) {

    /**
     * Runs after the ClassicsHeader constructor, so these colors replace any set from XML
     * attributes.
     */
    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        setPrimaryColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        setAccentColor(ContextCompat.getColor(context, R.color.white))
    }
}
