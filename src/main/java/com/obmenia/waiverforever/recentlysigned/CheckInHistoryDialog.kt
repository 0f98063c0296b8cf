/*
 * Dialog builder that supplies the check-in history layout as its content and inherits all other
 * behavior.
 */
package com.obmenia.waiverforever.recentlysigned

import android.content.Context
import com.obmenia.template.component.DialogBuilder
import com.obmenia.waiverforever.R

class CheckInHistoryDialog(context: Context) : DialogBuilder(context) {
    override fun getLayoutResId(): Int = R.layout.dialog_check_in_history
}
