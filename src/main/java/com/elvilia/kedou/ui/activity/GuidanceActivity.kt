/*
 * Static new-user guide screen. initView sets the toolbar title, makes the toolbar white and shows
 * a back button that finishes the activity. initData and start do nothing, so all content comes
 * from the activity_guidance layout.
 */
package com.elvilia.kedou.ui.activity

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.talvanix.supersend.top.click

class GuidanceActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_guidance
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = "新手指引"
        findViewById<ImageButton>(R.id.toolbar_left_image_back)
            ?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back_2))
        // This looks up android.widget.Toolbar, so the layout's toolbar must be that class or the
        // cast throws.
        findViewById<Toolbar>(R.id.toolbar)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()

        }
    }

    override fun initData() {


    }

    override fun start() {


    }
}
