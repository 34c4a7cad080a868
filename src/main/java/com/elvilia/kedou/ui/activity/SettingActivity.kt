/*
 * Settings screen that mirrors values stored through SaveUtil. Five switches are restored from
 * storage and tinted by their state, and each change is written back straight away. Four cards
 * open a CenterDialog whose chosen index is turned into a stored value. initView restores the
 * switch states before executeClick attaches the change listeners, so restoring them does not
 * write anything back. A few choices also post LiveEventBus events ("anim" after a countdown pick,
 * "functionLayout3" after the camera toggle), so any subscriber to those keys can react.
 */
package com.elvilia.kedou.ui.activity

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.elvilia.kedou.ui.view.CenterDialog
import com.elvilia.kedou.ui.view.CenterDialog.OnClickItemListener
import com.elvilia.kedou.utils.SaveUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.kyleduo.switchbutton.SwitchButton
import com.talvanix.supersend.top.click

class SettingActivity : BaseActivity(){
    override fun initView() {
        setTop("设置")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back_2))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color))
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility=View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }

        // These assignments run before executeClick registers the change listeners. Moving them
        // after that call would make each restore trigger a listener and save the value again.
        findViewById<SwitchButton>(R.id.ivWindow).isChecked = SaveUtil.getFloatWindow()
        findViewById<SwitchButton>(R.id.ivLock).isChecked = SaveUtil.getLockContinue()
        findViewById<SwitchButton>(R.id.ivShake).isChecked = SaveUtil.getShakeStop()
        findViewById<SwitchButton>(R.id.ivCamera).isChecked = SaveUtil.getCamera()
        findViewById<SwitchButton>(R.id.ivAudio).isChecked = SaveUtil.getAudio()

        executeClick()
    }

    override fun layoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {

    }

    override fun start() {
    }

    @SuppressLint("SetTextI18n")
    private fun executeClick() {
//        倒计时
        findViewById<CardView>(R.id.tvCountDown).click {
            // The list position maps to seconds: 0 "关闭" stores 0 and 1, 2 and 3 store 3, 5 and 9.
            // For example, tapping "5秒" gives pos 2, which stores 5.
            CenterDialog(this).builder(mutableListOf("关闭","3秒","5秒","9秒")).setOnClickItemListener(object : OnClickItemListener {
                override fun onItemClick(pos: Int, string: String) {
                    when (pos) {
                        0 -> {
                            SaveUtil.setDelayTime(0)

                        }
                        1 -> {
                            SaveUtil.setDelayTime(3)
                        }
                        2 -> {
                            SaveUtil.setDelayTime(5)
                        }
                        3 -> {
                            SaveUtil.setDelayTime(9)
                        }
                    }
                    // This is posted after every pick, including "关闭", with an empty payload; only
                    // the "anim" key carries meaning for subscribers.
                    LiveEventBus.get<String>("anim").post("")
                }
            }).show()


        }

//快捷浮窗
        if (SaveUtil.getFloatWindow()){
            findViewById<SwitchButton>(R.id.ivWindow).setBackColorRes(R.color.bt_color)
        }else{
            findViewById<SwitchButton>(R.id.ivWindow).setBackColorRes(R.color.color_switch_bg)
        }
        findViewById<SwitchButton>(R.id.ivWindow).setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                findViewById<SwitchButton>(R.id.ivWindow).setBackColorRes(R.color.bt_color)
            }else{
                findViewById<SwitchButton>(R.id.ivWindow).setBackColorRes(R.color.color_switch_bg)
            }
            // Each toggle is persisted immediately, so there is no separate save step when the
            // screen closes.
            SaveUtil.setFloatWindow(isChecked)
        }
//锁屏继续
        if (SaveUtil.getLockContinue()){
            findViewById<SwitchButton>(R.id.ivLock).setBackColorRes(R.color.bt_color)
        }else{
            findViewById<SwitchButton>(R.id.ivLock).setBackColorRes(R.color.color_switch_bg)
        }
        findViewById<SwitchButton>(R.id.ivLock).setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                findViewById<SwitchButton>(R.id.ivLock).setBackColorRes(R.color.bt_color)
            }else{
                findViewById<SwitchButton>(R.id.ivLock).setBackColorRes(R.color.color_switch_bg)
            }
            SaveUtil.setLockContinue(isChecked)
        }

//摇一摇停止
        if (SaveUtil.getShakeStop()){
            findViewById<SwitchButton>(R.id.ivShake).setBackColorRes(R.color.bt_color)
        }else{
            findViewById<SwitchButton>(R.id.ivShake).setBackColorRes(R.color.color_switch_bg)
        }
        findViewById<SwitchButton>(R.id.ivShake).setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                findViewById<SwitchButton>(R.id.ivShake).setBackColorRes(R.color.bt_color)
            }else{
                findViewById<SwitchButton>(R.id.ivShake).setBackColorRes(R.color.color_switch_bg)
            }
            SaveUtil.setShakeStop(isChecked)
        }

//画中画摄像头
        if (SaveUtil.getCamera()){
            findViewById<SwitchButton>(R.id.ivCamera).setBackColorRes(R.color.bt_color)
        }else{
            findViewById<SwitchButton>(R.id.ivCamera).setBackColorRes(R.color.color_switch_bg)
        }
        findViewById<SwitchButton>(R.id.ivCamera).setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                findViewById<SwitchButton>(R.id.ivCamera).setBackColorRes(R.color.bt_color)
            }else{
                findViewById<SwitchButton>(R.id.ivCamera).setBackColorRes(R.color.color_switch_bg)
            }
            SaveUtil.setCamera(isChecked)
            // Only the camera switch notifies other screens through "functionLayout3"; the other
            // switches only save.
            LiveEventBus.get<String>("functionLayout3").post("")
        }

//画中画音频
        if (SaveUtil.getAudio()){
            findViewById<SwitchButton>(R.id.ivAudio).setBackColorRes(R.color.bt_color)
        }else{
            findViewById<SwitchButton>(R.id.ivAudio).setBackColorRes(R.color.color_switch_bg)
        }
        findViewById<SwitchButton>(R.id.ivAudio).setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                findViewById<SwitchButton>(R.id.ivAudio).setBackColorRes(R.color.bt_color)
            }else{
                findViewById<SwitchButton>(R.id.ivAudio).setBackColorRes(R.color.color_switch_bg)
            }
            SaveUtil.setAudio(isChecked)
        }

//视频画质
        findViewById<CardView>(R.id.tvVideo).click {
            CenterDialog(this).builder(mutableListOf("自动","低画质","标准画质","高清画质")).setOnClickItemListener(object : OnClickItemListener {
                override fun onItemClick(pos: Int, string: String) {
                    // The raw list index is stored, not a resolution. Readers of this value depend
                    // on the order 0 "自动", 1 "低画质", 2 "标准画质", 3 "高清画质", so reordering the list
                    // changes what saved values mean.
                    SaveUtil.setVideo(pos)
                }
            }).show()
        }
//视频帧数
        findViewById<CardView>(R.id.tvFrame).click {
            CenterDialog(this).builder(mutableListOf("自动","20帧","30帧","40帧","50帧","60帧")).setOnClickItemListener(object : OnClickItemListener {
                @SuppressLint("SetTextI18n")
                override fun onItemClick(pos: Int, string: String) {
                    // The position maps to frames per second. "自动" (pos 0) stores 60, the same as
                    // "60帧" (pos 5), so the stored number cannot tell those two choices apart. For
                    // example, "30帧" gives pos 2, which stores 30.
                    when (pos) {
                        0 -> {
                            SaveUtil.setFrames(60)

                        }
                        1 -> {
                            SaveUtil.setFrames(20)
                        }
                        2 -> {
                            SaveUtil.setFrames(30)
                        }
                        3 -> {
                            SaveUtil.setFrames(40)
                        }
                        4 -> {
                            SaveUtil.setFrames(50)
                        }
                        5 -> {
                            SaveUtil.setFrames(60)
                        }
                    }
                }
            }).show()


        }

//        屏幕旋转
        findViewById<CardView>(R.id.tvOrientation).click {
            CenterDialog(this).builder(mutableListOf("自动","横屏模式","竖屏模式")).setOnClickItemListener(object : OnClickItemListener {
                override fun onItemClick(pos: Int, string: String) {
                    Log.d(TAG, "onItemClick: +++++++++++$pos")
                    // Like the quality choice, the raw index is stored: 0 "自动", 1 "横屏模式", 2
                    // "竖屏模式".
                    SaveUtil.setOrientation(pos)
                }
            }).show()
        }



    }
}
