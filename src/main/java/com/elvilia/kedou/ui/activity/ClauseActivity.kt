/*
 * Shows a terms page in a WebView under a white toolbar whose back button closes the activity.
 * initView configures the WebView settings before start loads a page. start picks the page by the
 * name from APKVersionCodeUtils.getAppName: a null name and the first compared name share one
 * page, the second name gets another, and any other name loads nothing.
 */
package com.elvilia.kedou.ui.activity

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.elvilia.kedou.utils.APKVersionCodeUtils
import com.talvanix.supersend.top.click

class ClauseActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_clause
    }

    override fun initView() {
        findViewById<ImageButton>(R.id.toolbar_left_image_back)
            ?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back_2))
        findViewById<Toolbar>(R.id.toolbar)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()

        }
        // Several settings below are assigned again further down with the same values, so any
        // change must be made at every assignment, or a later one overrides it.
        var webSettings: WebSettings = findViewById<WebView>(R.id.webview).getSettings()

        webSettings.setDomStorageEnabled(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setSupportZoom(true)

        webSettings.setBuiltInZoomControls(true)
        webSettings.setDisplayZoomControls(
            false
        )
        // Cached content is used whenever present, even if expired, and the network only when
        // nothing is cached.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
//设置能否访问本地内容
        webSettings.allowFileAccess = true
//设置js和window.open能否打开窗口
        webSettings.javaScriptCanOpenWindowsAutomatically = true
//设置能否加载网络图片
        webSettings.loadsImagesAutomatically = true
//设置默认编码
        webSettings.defaultTextEncodingName = "utf-8"

        webSettings.javaScriptCanOpenWindowsAutomatically = true
//设置支持javascript
        webSettings.javaScriptEnabled = true

//设置可以支持缩放
        webSettings.setSupportZoom(true)
//设置是否出现缩放工具
        webSettings.setBuiltInZoomControls(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
//是否支持应用缓存
//是否开启DOM存储
        webSettings.setDomStorageEnabled(true)
// 是否从网络获取图片
        webSettings.setLoadsImagesAutomatically(true)
        // Lets page audio and video start without a user tap.
        webSettings.mediaPlaybackRequiresUserGesture = false


    }

    override fun start() {


        // The first branch catches the null name, so the later `== true` checks treat null as no
        // match and only exact name equality loads a page.
        if (APKVersionCodeUtils.getAppName(this) == null) {
            findViewById<WebView>(R.id.webview).loadUrl("https://app.example/static/71/poppo221102925.html")

        } else if (APKVersionCodeUtils.getAppName(this)
                ?.equals("小蝌蚪") == true
        ) {
            findViewById<WebView>(R.id.webview).loadUrl("https://app.example/static/71/poppo221102925.html")

        } else if (APKVersionCodeUtils.getAppName(this)
                ?.equals("小蝌蚪视频") == true
        ) {
            findViewById<WebView>(R.id.webview).loadUrl("https://app.example/static/71/phuawei221110188.html")

        }

    }

    override fun initData() {

    }
}
