/*
 * Plays the video whose address arrives in the "url" intent extra. Back presses and pausing go
 * through the player library.
 */
package com.elvilia.kedou

import android.view.View
import android.widget.ImageButton
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.elvilia.kedou.base.BaseActivity
import com.talvanix.supersend.top.click

class PlayVideoActivity : BaseActivity() {


    override fun layoutId(): Int {
        return R.layout.activity_play_video
    }

    override fun initData() {
        // A missing extra becomes an empty string. BaseActivity calls initData before initView, so
        // url is set before setUp reads it.
        url = intent.getStringExtra("url") ?: ""
    }

    override fun start() {
    }

    var url = ""

    override fun initView() {
        findViewById<ImageButton>(R.id.toolbar_left_image_back).setVisibility(View.VISIBLE)
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }
        findViewById<JzvdStd>(R.id.jz_video).setUp(url, "录屏")
    }

    override fun onBackPressed() {
        // backPress returns true when the player handled the press itself, so the activity stays
        // open in that case.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releases every player when the screen leaves the foreground, so playback does not
        // continue behind other screens.
        Jzvd.releaseAllVideos();
    }
}
