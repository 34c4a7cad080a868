/*
 * Shows a web page in a WebView, with a white toolbar whose back button closes the screen.
 * initView styles the toolbar and configures the WebView's settings: JavaScript, DOM storage,
 * zoom, caching, file access and media autoplay. start chooses which page to load from the app
 * name that APKVersionCodeUtils reports.
 */
package com.elvilia.kedou.ui.activity

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.Toolbar
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.elvilia.kedou.utils.APKVersionCodeUtils
import com.talvanix.supersend.top.click

class PrivateActivity : BaseActivity(){
    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initView() {
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back_2))
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility=View.VISIBLE
        // The back arrow finishes this activity and does not navigate back inside the WebView's
        // page history.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }


        // The same settings object is changed in place by every line below. Some properties are
        // assigned more than once, always with the same value, so the last write leaves the state
        // unchanged.
        val webSettings: WebSettings = findViewById<WebView>(R.id.webview).getSettings()


        webSettings.setJavaScriptEnabled(true)

        webSettings.setDomStorageEnabled(true)

        webSettings.javaScriptEnabled = true
        //设置自适应屏幕，两者合用
        webSettings.useWideViewPort = true //将图片调整到适合webView的大小
        // Together with useWideViewPort, this lays out pages at their declared viewport width and
        // then scales them down to fit the screen.
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSettings.setSupportZoom(true)
        //缩放操作
        webSettings.setBuiltInZoomControls(true) //设置内置的缩放控件
        // Pinch zoom still works through the built-in controls; only the on-screen zoom buttons
        // are hidden.
        webSettings.displayZoomControls = false //隐藏原生的缩放控件
        // The WebView uses a cached copy even if it has expired and goes to the network only when
        // no cached copy exists, so an updated page may not appear until the cache is cleared.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK //优先使用缓存
        webSettings.allowFileAccess = true //设置可以访问文件
        webSettings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        webSettings.loadsImagesAutomatically = true //支持自动加载图片
        webSettings.defaultTextEncodingName = "utf-8"       //设置编码格式
        webSettings.javaScriptCanOpenWindowsAutomatically = true;


        //扩大比例的缩放
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // 设置是否开启DOM存储API权限，默认false，未开启，设置为true，WebView能够使用DOM storage API
        webSettings.setDomStorageEnabled(true)
        // 设置是否允许WebView自动加载图片，默认true，自动加载图片
        webSettings.loadsImagesAutomatically = true
        // 允许无需用户手势自动播放媒体
        webSettings.mediaPlaybackRequiresUserGesture = false

    }

    override fun layoutId(): Int {
              return R.layout.activity_private
      }

    override fun initData() {
    }

    override fun start() {
        // A null name and "小蝌蚪" load the same page, and "小蝌蚪视频" loads a different one. Any other
        // name matches no branch, so nothing is loaded and the WebView stays blank.
        when(APKVersionCodeUtils.getAppName(this)){
            null -> {
                findViewById<WebView>(R.id.webview).loadUrl("https://backstage.app-maker.example/static/71/poppo121102965.html")
            }
            "小蝌蚪" -> {
                findViewById<WebView>(R.id.webview).loadUrl("https://backstage.app-maker.example/static/71/poppo121102965.html")
            }
             "小蝌蚪视频"->{
                 findViewById<WebView>(R.id.webview).loadUrl("https://backstage.app-maker.example/static/71/phuawei121110178.html")
            }

        }

    }
}
