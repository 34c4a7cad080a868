/*
 * A Handler bound to the creating thread's Looper that discards every message it receives.
 */
package com.elvilia.kedou.ui.activity

import android.os.Handler
import android.os.Message

class PayResultHandler internal constructor() : Handler() {
    // Messages are ignored.
    override fun handleMessage(msg: Message) {
    }
}
