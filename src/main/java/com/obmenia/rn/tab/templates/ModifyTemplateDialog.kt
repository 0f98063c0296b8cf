/*
 * Shows the modify-template layout as a non-cancelable dialog whose close and confirm buttons both
 * only dismiss it.
 */
package com.obmenia.rn.tab.templates

import android.content.Context
import android.view.View
import androidx.annotation.LayoutRes
import com.obmenia.template.component.TextDialog
import com.obmenia.waiverforever.R

class ModifyTemplateDialog(context: Context) : TextDialog(context) {
    @LayoutRes
    override fun getLayoutResId(): Int {
        return R.layout.dialog_modify_template
    }

    /**
     * The listeners are attached on every show, just before super.show(), so that only the two
     * buttons close the dialog.
     */
    override fun show() {
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener(this::onCloseClick)
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener(this::onConfirmClick)
        setCancelable(false)
        super.show()
    }

    private fun onCloseClick(it: View) {
        dismiss()
    }

    private fun onConfirmClick(it: View) {
        dismiss()
    }
}
