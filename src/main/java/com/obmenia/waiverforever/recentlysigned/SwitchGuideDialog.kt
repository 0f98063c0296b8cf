/*
 * Builds a DialogBuilder dialog from dialog_waiver_detail_switch_guide with a width ratio of 1f.
 */
package com.obmenia.waiverforever.recentlysigned

import com.obmenia.template.component.DialogBuilder
import com.obmenia.waiverforever.R

internal class SwitchGuideDialog(activity: WaiversDetailActivity) : DialogBuilder(activity) {
    override fun getLayoutResId(): Int = R.layout.dialog_waiver_detail_switch_guide
    override fun getWidthRatio(): Float = 1f
}
