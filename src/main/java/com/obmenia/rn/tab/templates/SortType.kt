/*
 * Sort field plus direction; equality compares both, which selection toggling relies on.
 */
package com.obmenia.rn.tab.templates

import com.obmenia.waiverforever.utils.KeepField

@KeepField
data class SortType(
    val sortParam: SortParam,
    val desc: Boolean,
)
