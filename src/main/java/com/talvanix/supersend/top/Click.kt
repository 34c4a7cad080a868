/*
 * Adds typed click helpers. The cast back to T holds because the listener sits on that same view,
 * and the top-level form skips a null view.
 */
package com.talvanix.supersend.top

import android.view.View

@Suppress("UNCHECKED_CAST")
fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener { block(it as T) }

@JvmName("clickView")
fun <T : View> click(view: T?, block: (T) -> Unit) {
    view?.click(block)
}
