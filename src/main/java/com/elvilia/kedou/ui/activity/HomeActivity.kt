/*
 * Hosts three pages in a ViewPager that is kept in step with a bottom RadioGroup of tabs. initView
 * builds the fragment list and links the two controls in both directions: selecting a page checks
 * the radio button at the same index, and checking a button moves the pager to that index.
 * initData starts the analytics SDK and opens the login screen when no token is saved. Activity
 * results go to the first page's fragment.
 */
package com.elvilia.kedou.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elvilia.kedou.R
import com.elvilia.kedou.base.BaseActivity
import com.elvilia.kedou.ui.activity.home.Home1Fragment
import com.elvilia.kedou.ui.activity.home.Home3Fragment
import com.elvilia.kedou.ui.activity.home.Home4Fragment
import com.elvilia.kedou.utils.SaveUtil
import com.elvilia.kedou.utils.SettingUtil
import com.elvilia.kedou.utils.isNotNull
import com.umeng.commonsdk.UMConfigure

class HomeActivity : BaseActivity() {

    /**
     * The three fragments are created once with the activity and kept for its lifetime; the
     * adapter hands back these same objects instead of building new ones.
     */
    private var testFragment1=Home1Fragment.newInstance()
    private var testFragment3 = Home3Fragment.newInstance()
    private  var testFragment4 = Home4Fragment.newInstance()
    private lateinit var titleList: MutableList<String>
    private var bottomList: List<String>? = null
    private lateinit var mTabRadioGroup: RadioGroup
    private lateinit var viewPager: ViewPager
    private lateinit var fragments: ArrayList<Fragment>
    private var mPermissionDialog: AlertDialog? = null
    private val permissionArray = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )
    private var mPermissionList = java.util.ArrayList<String>()
    /**
     * Index of the most recently selected page, written by the page-selection callbacks.
     */
    private var pos = 0
    override fun layoutId(): Int {
        return R.layout.activity_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        setTop(SettingUtil.getDefaultPage())
    }

    override fun start() {

    }

    override fun initData() {
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            "channel",
            UMConfigure.DEVICE_TYPE_PHONE,
            "")
        // When no token is saved, the login screen opens on top; HomeActivity is not finished, so
        // leaving login returns here.
        if(!(SaveUtil.getToken().isNotNull())){
            startActivity(Intent(this,LoginActivity::class.java))
        }
    }

    override fun initView() {
        // Entries line up by index with the fragments list below.
        titleList = mutableListOf<String>()
        titleList.add("")
        titleList.add("会员中心")
        titleList.add("我的")
        fragments = ArrayList()
        fragments.add(testFragment1)
        fragments.add(testFragment3)
        fragments.add(testFragment4)
        mTabRadioGroup = findViewById(R.id.tabs_rg)
        viewPager = findViewById(R.id.vp2_fragment)
        mTabRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener)
        viewPager.adapter = MainPagerAdapter()

        //让每一个页面都对应一个RadioButton
        viewPager.offscreenPageLimit = fragments.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Checks the radio button at the same child index, which assumes the RadioGroup's
            // children are ordered like the fragments; the check then fires onTabChecked, which
            // sets the pager to this same page.
            override fun onPageSelected(position: Int) { //被选中的view 页面切换
                pos = position
                (mTabRadioGroup?.getChildAt(position) as RadioButton).isChecked = true
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private val mPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(arg0: Int) {
                pos = arg0 //被选中的view 页面切换
                (mTabRadioGroup!!.getChildAt(arg0) as RadioButton).isChecked = true
            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
            override fun onPageScrollStateChanged(arg0: Int) {}
        }

    private val mOnCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { radioGroup, i -> onTabChecked(radioGroup, i) }

    //tab点击事件
    private fun onTabChecked(radioGroup: RadioGroup, i: Int) {
        // Turns the checked view id into its child index, e.g. checking the second button (index
        // 1) shows Home3Fragment. It returns on the first match, and if no child has that id, the
        // page stays as it is.
        for (j in 0 until radioGroup.childCount) {
            if (radioGroup.getChildAt(j).id == i) {
                viewPager!!.currentItem = j
                // Home3Fragment's dialog is cleared on every tab change, not only when leaving
                // that page.
                testFragment3?.clearDialog()
                return
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewPager.removeOnPageChangeListener(mPageChangeListener)
    }

    inner class MainPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            // Any position other than 0–2 falls back to the first fragment; getCount keeps
            // positions within 0–2.
            when (position) {
                0 -> return testFragment1
                1 -> return testFragment3
                2 -> return testFragment4
            }
            return testFragment1
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * The override leaves out super, so pages that move out of range are never torn down.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // 不销毁页面，保留已创建的 Fragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results always go to testFragment1, whichever page is currently showing.
        testFragment1.onActivityResult(requestCode, resultCode, data)
    }
    companion object {
        const val REQ_CODE_INIT_API_KEY = 666
    }
}
