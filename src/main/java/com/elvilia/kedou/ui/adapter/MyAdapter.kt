/*
 * An internal RecyclerView adapter that inflates item_rvone rows. Each row's icon is set from the
 * drawable resource id at that position in a private list, and the item count follows the list's
 * size.
 */
package com.elvilia.kedou.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.elvilia.kedou.R

internal class MyAdapter : RecyclerView.Adapter<MyAdapter.ViewHolder>() {
    private val list: MutableList<Int> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_rvone,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each list value is used directly as a drawable resource id.
        holder.ivIcon.setImageResource(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivIcon: ImageView = itemView.findViewById(R.id.iv_item_icon)

    }
}
