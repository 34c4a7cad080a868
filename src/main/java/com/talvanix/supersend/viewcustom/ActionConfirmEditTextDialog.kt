/*
 * Wraps a Dialog with a title, an EditText, and confirm and cancel texts. The init block builds
 * everything at once, so every setter can be chained straight after construction and before
 * show(). Confirm passes the EditText itself to mOnClickListener, while cancel calls
 * mOnCancelListener. Both then close the soft keyboard and dismiss. The listeners are read only at
 * click time, so they may be registered after construction, and a missing listener is skipped.
 */
package com.talvanix.supersend.viewcustom

import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elvilia.kedou.R
import com.elvilia.kedou.utils.KeybordS

class ActionConfirmEditTextDialog(context: Context) {
    private lateinit var dialog: Dialog
    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView
    private lateinit var etContent: EditText
    private lateinit var tvTitle: TextView

    init {
        build(context)
    }

    private fun build(context: Context): ActionConfirmEditTextDialog {
        dialog = Dialog(context, R.style.add_dialog_whrite)
        dialog.setContentView(R.layout.layout_dialog_confirm_edittext)
        tvConfirm = dialog.findViewById(R.id.tvConfirm)
        tvCancel = dialog.findViewById(R.id.tvCancel)
        tvTitle = dialog.findViewById(R.id.tvTitle)
        etContent = dialog.findViewById(R.id.etContent)
        // The keyboard is asked to open and the field takes focus while the dialog is being built,
        // before show() is called.
        KeybordS.openKeybord(etContent, context)
        etContent.requestFocus()


        tvConfirm.setOnClickListener {
            // The caller receives the field, not its text, and reads or checks the content itself;
            // the dialog then closes whatever the listener does.
            mOnClickListener?.onClick(etContent)
            KeybordS.closeKeybord(etContent, context)
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            mOnCancelListener?.onCancel()
            KeybordS.closeKeybord(etContent, context)
            dialog.dismiss()
        }

        return this
    }

    fun show() {
        dialog.show()
    }

    /**
     * The setters only change views that init already created, so they work in any order before
     * show().
     */
    fun setTitle(t: String): ActionConfirmEditTextDialog {
        tvTitle.text = t
        return this
    }

    fun setContent1(s: String): ActionConfirmEditTextDialog {
        etContent.setText(s)
        return this
    }

    fun setConfirmText(s: String): ActionConfirmEditTextDialog {
        tvConfirm.text = s
        return this
    }

    fun setCancelText(s: String): ActionConfirmEditTextDialog {
        tvCancel.text = s
        return this
    }

    fun setTitleGone(): ActionConfirmEditTextDialog {
        tvTitle.visibility = View.GONE
        return this
    }


    interface OnClickListener {
        fun onClick(etContent: EditText)
    }

    var mOnClickListener: OnClickListener? = null

    fun setOnClickListener(mOnClickListener: OnClickListener): ActionConfirmEditTextDialog {
        this.mOnClickListener = mOnClickListener
        return this
    }
    interface OnCancelListener {
        fun onCancel()
    }

    var mOnCancelListener: OnCancelListener? = null

    fun setOnCancelListener(mOnCancelListener: OnCancelListener): ActionConfirmEditTextDialog {
        this.mOnCancelListener = mOnCancelListener
        return this
    }

    /**
     * Limits input to the ten decimal digits and sets a numeric input type. No minus sign or
     * decimal point can be typed.
     */
    fun setContentJustInputNumberInt(): ActionConfirmEditTextDialog {
        etContent.keyListener = DigitsKeyListener.getInstance("0123456789")
        etContent.inputType = InputType.TYPE_CLASS_NUMBER
        return this
    }


    /**
     * Replaces the key listener so that only characters in digist are accepted. For example,
     * "0123456789." would also allow a decimal point.
     */
    fun setDigist(digist:String):ActionConfirmEditTextDialog{
        etContent.keyListener=DigitsKeyListener.getInstance(digist)
        return this
    }
}
