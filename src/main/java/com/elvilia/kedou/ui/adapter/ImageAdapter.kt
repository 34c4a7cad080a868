/*
 * Feeds a banner with images given as integers. onCreateHolder builds a bare ImageView that fills
 * the page, and onBindView has Glide load each page's integer into it.
 */
package com.elvilia.kedou.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter

class ImageAdapter(imageUrls: List<Int>) : BannerAdapter<Int, ImageAdapter.ImageHolder>(imageUrls) {

    //更新数据
    override fun onBindView(holder: ImageHolder, data: Int, position: Int, size: Int) {
        Glide.with(holder.itemView).load(data).into(holder.imageView)
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        val imageView = ImageView(parent!!.context).apply {
            //注意，必须设置为match_parent，这个是viewpager2强制要求的
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // CENTER_CROP fills the full-size page without distortion, cropping any overflow.
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

        return ImageHolder(imageView)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast holds because onCreateHolder always passes the ImageView it built as the
         * holder's view.
         */
        var imageView: ImageView = view as ImageView
    }
}
