/*
 * Binds public video entries to staggered item_home_2_staggered cells, showing a cover and an
 * avatar in each. The cover is loaded as a bitmap into a custom target, which resizes the
 * ImageView to half the screen width and to a height that keeps the bitmap's aspect ratio, so cell
 * heights vary. A missing cover or avatar falls back to img_empty.
 */
package com.elvilia.kedou.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.ImageView
import com.elvilia.kedou.R
import com.elvilia.kedou.bean.PublicVideoResponse
import com.elvilia.kedou.utils.isNotNull
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MaterialStaggeredAdapter: BaseQuickAdapter<PublicVideoResponse.DataBean,BaseViewHolder>(R.layout.item_home_2_staggered),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PublicVideoResponse.DataBean) {
        if(isNotNull(item.image_long_link)) {
            val imageView = holder.getView<ImageView>(R.id.imageView)
            val options = RequestOptions()
            Glide.with(context).asBitmap()
                .load(item.image_long_link)
                .apply(options)
                .into(object : BitmapImageViewTarget(imageView) {
                    // Sizing happens only once the bitmap arrives, since its dimensions are
                    // unknown until then.
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        val layoutParams = imageView.layoutParams
                        // Height over width as a double. For example, an 800x1200 bitmap on a
                        // 1080-pixel-wide screen gives ratio 1.5, width 540 and height 810.
                        val ratio = bitmap.height * 1.0 / bitmap.width
                        layoutParams.height =
                            (ratio * getScreenWidth(context) / 2).toInt()
                        layoutParams.width = getScreenWidth(context) / 2
                        imageView.layoutParams = layoutParams
                        imageView.setImageBitmap(bitmap)
                    }
                })
        }
        else {
            Glide.with(context).load(R.drawable.img_empty).into(holder.getView<ImageView>(R.id.imageView))
        }

        if(isNotNull(item.avatar)) {
            // The avatar skips both the memory and disk caches, so it is fetched again on every
            // bind; a failed load shows img_empty.
            Glide.with(context)
                .load(item.avatar)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.img_empty)
                .into(holder.getView<ImageView>(R.id.ivHead))
        }
        else {
            Glide.with(context).load(R.drawable.img_empty).into(holder.getView<ImageView>(R.id.ivHead))
        }

    }

    /**
     * Returns the full display width in pixels as reported by the WindowManager; it is called
     * twice for each cover load.
     */
    fun getScreenWidth(context: Context): Int {
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

}
