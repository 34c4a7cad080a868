/*
 * Shows or hides the soft keyboard through the system InputMethodManager, which is fetched anew on
 * each call.
 */
package com.elvilia.kedou.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeybordS {
    fun openKeybord(editText: EditText, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT asks for the keyboard without forcing it to stay open.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun closeKeybord(editText: EditText, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hiding works by the EditText's window token rather than by the view itself, and passes
        // no flags.
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
