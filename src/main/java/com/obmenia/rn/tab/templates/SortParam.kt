/*
 * Sort choices, each pairing the field value sent for sorting with the string resource shown as
 * its label.
 */
package com.obmenia.rn.tab.templates

import androidx.annotation.StringRes
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.utils.KeepField

@KeepField
enum class SortParam(val value: String, @StringRes val nameResId: Int) {

    DATETIME("datetime", R.string.sign_date),
    FIRST_NAME("search_terms.keyword", R.string.sort_first_name)
}
