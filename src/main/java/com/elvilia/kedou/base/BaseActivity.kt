/*
 * Base screen for the app's activities. onCreate records the screen height once, styles the status
 * bar, sets the layout from layoutId and then calls initData, initView and start in that order.
 * Subclasses also get helpers for a shared toolbar (title, subtitle, back button and an in-title
 * loading image), window dimming, a non-cancelable loading dialog and success or failure toasts.
 * Toolbar helpers look up their views on each call through safe calls, so on layouts without those
 * ids they change nothing.
 */
package com.elvilia.kedou.base

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.elvilia.kedou.R
import com.elvilia.kedou.utils.DensityUtil
import com.elvilia.kedou.utils.MyMMKV
import com.elvilia.kedou.utils.StatusBarUtils
import com.mumu.dialog.MMLoading
import com.mumu.dialog.MMToast

abstract class BaseActivity : AppCompatActivity() {
    val TAG = this.javaClass.simpleName
    val pageSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // MMKV's decodeInt returns 0 for a missing key, so the height in pixels is stored only
        // when nothing, or 0, was stored before.
        if (MyMMKV.mmkv.decodeInt("max_size") == 0) {
            MyMMKV.mmkv.encode("max_size", this.resources.displayMetrics.heightPixels)
        }

        StatusBarUtils.setWindowStatusBarTitleColor(this)
        StatusBarUtils.setWindowStatusTransparent(this)

        // setContentView has to come before the three hooks below, because initView
        // implementations call findViewById.
        setContentView(layoutId())

        initData()
        initView()
        start()
    }

    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun start()

    /**
     * isBack defaults to a lambda that sets the black back icon and makes the button call
     * onBackPressed; passing null leaves the button untouched. subTitle chooses the right side: a
     * String shows text, an Int is used as a drawable resource, and anything else, including null,
     * hides both.
     */
    open fun setTop(title: String, subTitle: Any? = null, isBack: (() -> Unit)? = {
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setOnClickListener { onBackPressed() }
    }) {
        findViewById<TextView>(R.id.toolbar_title)?.text = title
        findViewById<TextView>(R.id.toolbar_title)?.isSelected = true
        if (!DensityUtil.isSmallWindow(this)) {
            val layoutParam = findViewById<Toolbar>(R.id.toolbar)?.layoutParams
            // On windows that are not small, the toolbar height becomes the status bar height plus
            // 44 dp converted by dip2px, so the bar also covers the transparent status bar area.
            layoutParam?.height = StatusBarUtils.getStatusBarHeight(this) + DensityUtil.dip2px(this, 44)
            findViewById<Toolbar>(R.id.toolbar)?.layoutParams = layoutParam
        }
        if (isBack != null) {
            isBack()
        }
        if (subTitle is String) {
            findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.GONE
            findViewById<TextView>(R.id.toolbar_subtitle)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.toolbar_subtitle)?.text = subTitle
        } else if (subTitle is Int) {
            findViewById<TextView>(R.id.toolbar_subtitle)?.visibility = View.GONE
            findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.toolbar_subtitle_image)?.setImageResource(subTitle)
        } else {
            findViewById<TextView>(R.id.toolbar_subtitle)?.visibility = View.GONE
            findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.GONE
        }
    }

    /**
     * Sets the whole window's alpha, where 1f is fully opaque and smaller values make it more
     * transparent.
     */
    open fun bgAlpha(bgAlpha: Float) {
        val lp = getWindow().attributes
        lp.alpha = bgAlpha
        getWindow().attributes = lp
    }

    private var mmLoading: MMLoading? = null
    private var mmToast: MMToast? = null


    /**
     * An existing dialog is dismissed and replaced rather than reused, so repeated calls leave one
     * dialog showing. Both cancel flags are false, so the dialog stays up until hideLoading1
     * dismisses it.
     */
    open fun showLoading() {
        if (mmLoading == null) {
            mmLoading = MMLoading.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
        } else {
            mmLoading?.dismiss()
            mmLoading = MMLoading.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
        }
        mmLoading!!.show()
    }

    /**
     * Same as showLoading() but with a message supplied by the caller.
     */
    open fun showLoading(msg: String){
        if (mmLoading == null) {
            mmLoading = MMLoading.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setCancelOutside(false).create();
        } else {
            mmLoading?.dismiss()
            mmLoading = MMLoading.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setCancelOutside(false).create();
        }
        mmLoading!!.show()
    }

    /**
     * Dismisses only a dialog that exists and is showing; otherwise it does nothing.
     */
    open fun hideLoading1(){
        if (mmLoading != null && mmLoading!!.isShowing) {
            mmLoading?.dismiss()
        }
    }

    /**
     * Built on BaseApplication.mContext rather than the activity. Any previous toast is cancelled
     * before the new one is created and shown.
     */
    open fun showToastSuccess(msg: String){
        if(mmToast == null){
            mmToast = MMToast.Builder(BaseApplication.mContext)
                .setMessage(msg)
                .setSuccess(true)
                .create()
        }else{
            mmToast?.cancel()
            mmToast = MMToast.Builder(BaseApplication.mContext)
                .setMessage(msg)
                .setSuccess(true)
                .create()
        }
        mmToast?.show()
    }
    /**
     * Same as showToastSuccess but built with setSuccess(false).
     */
    open fun showToastFailure(msg: String){
        if(mmToast == null){
            mmToast = MMToast.Builder(BaseApplication.mContext)
                .setMessage(msg)
                .setSuccess(false)
                .create()
        }else{
            mmToast?.cancel()
            mmToast = MMToast.Builder(BaseApplication.mContext)
                .setMessage(msg)
                .setSuccess(false)
                .create()
        }
        mmToast?.show()
    }

    /**
     * Toolbar indicator, separate from the dialog: it swaps the title for the toolbar_loading
     * image. hideLoading reverses this and also clears any animation on the image.
     */
    open fun showLoading1() {
        findViewById<TextView>(R.id.toolbar_title)?.visibility = View.GONE
        findViewById<ImageView>(R.id.toolbar_loading)?.visibility = View.VISIBLE
    }

    open fun hideLoading() {
        findViewById<TextView>(R.id.toolbar_title)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.toolbar_loading)?.visibility = View.GONE
        findViewById<ImageView>(R.id.toolbar_loading)?.clearAnimation()
    }

    /**
     * Returns false when the layout has no toolbar_loading view, since the null result never
     * equals VISIBLE.
     */
    open fun isLoading(): Boolean {
        return findViewById<ImageView>(R.id.toolbar_loading)?.visibility == View.VISIBLE
    }

    /**
     * This pair only hides or shows the subtitle image; the subtitle text is left as it is.
     */
    open fun showSearchLoading() {
        findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.GONE
    }

    open fun hideSearchLoading() {
        findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.VISIBLE
    }
}
