/*
 * Gives each item the same inset on all four sides, so neighbouring items end up 2 × space apart
 * and the outer edges get one space.
 */
package com.talvanix.supersend.viewcustom.recycleview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** 网格条目四周留出 space 像素的间距 */
class GridSpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
