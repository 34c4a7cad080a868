/*
 * Launches SplashActivity under Robolectric and works through its privacy dialog. firstScreen
 * prints the dialog's explanation and button texts and checks that it is showing; confirming the
 * dialog must start HomeActivity and finish the splash, after which HomeActivity starts
 * LoginActivity.
 */
package com.elvilia.kedou

import android.widget.TextView
import com.elvilia.kedou.ui.activity.HomeActivity
import com.elvilia.kedou.ui.activity.LoginActivity
import com.elvilia.kedou.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {

    /** The README's start command: launches the launcher activity and prints what its first screen shows. */
    @Test
    fun firstScreen() {
        val splash = launch(SplashActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        val texts = listOf(R.id.tvExplain, R.id.tvCancel, R.id.tvConfirm).map { dialog.findViewById<TextView>(it).text }
        println("${splash.javaClass.simpleName}: ${texts.joinToString("\n")}")
        assertTrue(dialog.isShowing)
    }

    @Test
    fun agreeingToPrivacyOpensHomeThenLogin() {
        val splash = launch(SplashActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvConfirm).performClick()
        val home = nextStarted(splash)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(splash.isFinishing)
        // The intent the splash started is launched as it is, so HomeActivity receives whatever
        // extras it carried.
        val homeActivity = launch(HomeActivity::class.java, home)
        assertEquals(LoginActivity::class.java.name, nextStarted(homeActivity).component!!.className)
    }
}
