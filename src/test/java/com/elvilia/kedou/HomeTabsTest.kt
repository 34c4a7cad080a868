/*
 * Checks the home screen's two-way link between the bottom RadioGroup and the ViewPager: clicking
 * a tab moves the pager, and moving the pager checks the tab. The orders 2, 1, 0 and 1, 2, 0 make
 * each step a change from the one before, so a stale page or tab fails.
 */
package com.elvilia.kedou

import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.elvilia.kedou.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTabsTest : AppTest() {

    @Test
    fun radioButtonsAndPagerSelectTheSamePage() {
        val home = launch(HomeActivity::class.java)
        val pager = home.findViewById<ViewPager>(R.id.vp2_fragment)
        val tabs = home.findViewById<RadioGroup>(R.id.tabs_rg)
        // The index of each id in this list is the pager page it should select.
        val ids = listOf(R.id.tab_home, R.id.tab_vip, R.id.tab_mine)
        for (page in listOf(2, 1, 0)) {
            home.findViewById<android.view.View>(ids[page]).performClick()
            assertEquals(page, pager.currentItem)
        }
        for (page in listOf(1, 2, 0)) {
            pager.currentItem = page
            assertEquals(ids[page], tabs.checkedRadioButtonId)
        }
    }
}
