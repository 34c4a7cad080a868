/*
 * Shows the membership agreement page in a WebView. initView styles the toolbar with a back arrow
 * that finishes the activity and configures the WebView, and start loads a fixed remote page into
 * it. JavaScript, DOM storage, file access, pinch zoom and autoplaying media are enabled, and
 * cached copies are preferred over the network.
 */
package com.elvilia.kedou.ui.activity

import android.view.View
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.talvanix.supersend.top.click
import kotlinx.android.synthetic.main.activity_clause.*

class VipAgreementActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_clause
    }

    override fun initData() {

    }

    override fun start() {

        //加载后台地址中的文件
        webview!!.loadUrl("https://backstage.example/static/17/pbapp121102973.html")
    }


    override fun initView() {
        toolbar_title.text = "会员协议"
        if (toolbar_left_image_back != null)
            toolbar_left_image_back.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back_2))
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))

        toolbar_left_image_back.visibility = View.VISIBLE
        // The back arrow closes the page instead of navigating back inside the WebView history.
        toolbar_left_image_back.click {
            finish()
        }

        val mWebSettings: WebSettings? = webview.settings
        mWebSettings?.domStorageEnabled = true //开启本地DOM存储
        mWebSettings?.useWideViewPort = true
        mWebSettings?.loadWithOverviewMode = true
        mWebSettings?.setSupportZoom(true)
        mWebSettings?.builtInZoomControls = true
        // Pinch zoom stays available from builtInZoomControls while the on-screen zoom buttons are
        // hidden.
        mWebSettings?.displayZoomControls = false
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy even when it has expired, so a changed
        // agreement may not appear until the cache is cleared.
        mWebSettings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        mWebSettings?.allowFileAccess = true //设置可以访问文件
        mWebSettings?.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        mWebSettings?.loadsImagesAutomatically = true //支持自动加载图片
        mWebSettings?.defaultTextEncodingName = "utf-8" //设置编码格式
        mWebSettings?.javaScriptCanOpenWindowsAutomatically = true
        mWebSettings?.javaScriptEnabled = true

        // 设置可以支持缩放
        mWebSettings?.setSupportZoom(true);
        // 设置出现缩放工具
        mWebSettings?.builtInZoomControls = true;
        // 扩大比例的缩放
        mWebSettings?.useWideViewPort = true;
        // 自适应屏幕
        mWebSettings?.loadWithOverviewMode = true;
        //开启缓存机制
        //本地DOM存储
        mWebSettings?.domStorageEnabled = true;
        mWebSettings?.loadsImagesAutomatically = true;
        // Lets page media start playing without a user tap.
        mWebSettings?.mediaPlaybackRequiresUserGesture = false;
    }
}
