/*
 * State of one pager page: an id, plus a loaded doc, a loading flag, an error message or an
 * unsupported flag. The defaults describe a page that has not loaded yet.
 */
package com.obmenia.waiverforever.recentlysigned.repository

import app.account.SignedDocSource
import com.obmenia.waiverforever.utils.KeepField

@KeepField
data class WaiverDetailPage(
    val id: String,
    val doc: SignedDocSource? = null,
    val isLoading: Boolean = false,
    val loadErrorMsg: String? = null,
    val isUnsupportedWaiver: Boolean = false,
)
