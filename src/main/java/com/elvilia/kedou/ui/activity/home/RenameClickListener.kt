/*
 * On dialog confirm, the trimmed text is sent as the new name for the item at index num in mList.
 */
package com.elvilia.kedou.ui.activity.home

import android.widget.EditText
import com.talvanix.supersend.viewcustom.ActionConfirmEditTextDialog

class RenameClickListener(private val fragment: Home3Fragment) : ActionConfirmEditTextDialog.OnClickListener {
    override fun onClick(etContent: EditText) {
        val name = etContent.text.toString().trim()
        // The value of num must be a valid index into mList, or the lookup throws.
        fragment.requestRename(name, fragment.mList[fragment.num].id)
    }
}
