/*
 * Builds and shows a consent dialog whose text embeds two pairs of tappable titles; tapping one
 * opens ClauseActivity or PrivateActivity. build() must run first, because it creates the dialog
 * and binds its views. The setters can then be chained, and show() comes last. Each button runs
 * its optional listener, then closes the dialog.
 */
package com.talvanix.supersend.viewcustom

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.elvilia.kedou.R
import com.elvilia.kedou.ui.activity.ClauseActivity
import com.elvilia.kedou.ui.activity.PrivateActivity
import com.elvilia.kedou.utils.MyClickText

class ActionServicePrivateDialog {
    /**
     * Set only in build(); show, setCancelText and setCancelable throw
     * UninitializedPropertyAccessException if called before it.
     */
    private lateinit var dialog: Dialog

    private lateinit var tvConfirm: TextView //确定

    private lateinit var tvCancel: TextView //取消

    private lateinit var tvExplain: TextView //协议说明

    /**
     * Stays null unless set; both buttons check for null, so having no listener only dismisses.
     */
    var mOnClickListener: OnClickListener? = null

    var mOnCancelListener: OnCancelListener? = null

    fun build(context: Context): ActionServicePrivateDialog {
        dialog = Dialog(context, R.style.add_dialog)
        dialog.setContentView(R.layout.layout_dialog_service_private)
        tvConfirm = dialog.findViewById<TextView>(R.id.tvConfirm)
        tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
        tvExplain = dialog.findViewById<TextView>(R.id.tvExplain)
        // The explanation is joined from nine pieces in order; string1, string3, string5 and
        // string7 carry click spans, the rest are plain.
        val string = SpannableString("请您务必审慎阅读、充分理解")
        val string1 = SpannableString("《服务协议》")
        // Span runs from 0 to the piece's full length, so the whole title is tappable;
        // EXCLUSIVE_EXCLUSIVE keeps it from growing over text appended after it.
        string1.setSpan(object : MyClickText() {
            override fun onClick(widget: View) {
                // Uses the context given to build(), so the started activity belongs to that
                // context.
                context.startActivity(Intent(context, ClauseActivity::class.java))
            }
        },  0, string1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val string2 = SpannableString("和")
        val string3 = SpannableString("《隐私政策》")
        string3.setSpan(object : MyClickText() {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, PrivateActivity::class.java))
            }
        },  0, string3.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val string4 = SpannableString("各条款，包括但不限于:为了向你提供即时通讯、内容分享等服务我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。你可阅读")
        val string5 = SpannableString("《服务协议》")
        string5.setSpan(object : MyClickText() {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, ClauseActivity::class.java))
            }
        },  0, string5.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val string6 = SpannableString("和")
        val string7 = SpannableString("《隐私政策》")
        string7.setSpan(object : MyClickText() {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, PrivateActivity::class.java))
            }
        },  0, string7.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val string8 = SpannableString("了解详细信息。如你同意，请点击“同意”开始接受我们的服务。")
        // Without LinkMovementMethod the TextView does not pass taps to the click spans.
        tvExplain.movementMethod = LinkMovementMethod.getInstance()
        // Appends to whatever text the inflated layout already gives tvExplain; each build()
        // inflates a new layout, so repeated builds don't stack text.
        tvExplain.append(string)
        tvExplain.append(string1)
        tvExplain.append(string2)
        tvExplain.append(string3)
        tvExplain.append(string4)
        tvExplain.append(string5)
        tvExplain.append(string6)
        tvExplain.append(string7)
        tvExplain.append(string8)
        // The listener runs before dismiss, so it sees the dialog still open.
        tvConfirm.setOnClickListener {
            if (mOnClickListener != null) {
                mOnClickListener?.onClick()
            }
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            if (mOnCancelListener != null) {
                mOnCancelListener?.onClick()
            }
            dialog.dismiss()
        }
        return this
    }

    fun show() {
        dialog.show()
    }

    fun setCancelText(cancelText: String): ActionServicePrivateDialog {
        tvCancel.text = cancelText
        return this
    }

    /**
     * With true, back-press cancel closes the dialog without calling mOnCancelListener, which only
     * tvCancel triggers.
     */
    fun setCancelable(b: Boolean): ActionServicePrivateDialog {
        dialog.setCancelable(b)
        return this
    }

    fun setOnClickListener(mOnClickListener: OnClickListener): ActionServicePrivateDialog {
        this.mOnClickListener = mOnClickListener
        return this
    }

    fun setOnCancelListener(mOnCancelListener: OnCancelListener): ActionServicePrivateDialog {
        this.mOnCancelListener = mOnCancelListener
        return this
    }

    /**
     * Same shape as OnClickListener, kept separate so cancel and confirm callbacks cannot be
     * swapped.
     */
    interface OnCancelListener {
        fun onClick()
    }

    interface OnClickListener {
        fun onClick()
    }

}
