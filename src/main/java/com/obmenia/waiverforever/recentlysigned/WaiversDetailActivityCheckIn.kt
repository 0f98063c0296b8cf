/*
 * Checks a remote waiver in, then refetches its content so the doc carries fresh tags, marks it
 * checked in and posts an edit-tag event before a success tip. A check-in-limit business error
 * opens the limit dialog, other business errors become a code-and-message toast, and progress is
 * always dismissed.
 */
package com.obmenia.waiverforever.recentlysigned

import com.obmenia.rn.tab.templates.OnlineDoc.WaiverAction as TemplateOption
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.bean.RemoteDoc
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.ktx.extension.toRequestBody
import com.obmenia.waiverforever.waivermanager.upload.ErrorCode
import app.dialog.TipDialog
import app.waiver.event.EditRemoteWaiverEvent
import app.ui.ToastUtils

internal suspend fun WaiversDetailActivity.checkIn(doc: RemoteDoc) {
    try {
        try {
            // A null signedDocKey throws NullPointerException, which escapes the BusinessException
            // handler; the finally block still dismisses progress.
            val request = mapOf("waiverId" to doc.signedDocKey!!)
            val requestBody = request.toRequestBody()
            val call    = apiService().checkinWaiver(requestBody)
            callWithRetry(call = call)
            val waiverId = doc.signedDocKey
            val waiverContent = callWithRetry(call = apiService().getWaiverContent(waiverId))
            val waiverTagMap = RemoteDoc.createFrom(
                waiverContent!!
            ).tags
            // Tags and checkedIn are written onto the passed doc before the view model and the
            // event receive it, so both see the updated doc.
            doc.tags = waiverTagMap
            doc.checkedIn = true
            viewModel.markCheckedIn(doc)
            postEvent(
                event = EditRemoteWaiverEvent(
                    waiver = doc,
                    option = TemplateOption.EDIT_TAG
                )
            )
            TipDialog(this).setTextResource(R.string.check_in_success_tip).showFor(1500L)
        } catch (e: BusinessException) {
            // Compares against the enum's code; any other errorCode goes to the toast.
            if (e.errorCode == ErrorCode.CHECKIN_REACH_LIMIT.code) {
                showCheckInLimitDialog(doc)
            } else {
                ToastUtils.showShort(e.errorCode + " " + e.errorMsg)
            }
        }
    } finally {
        loadingHelper.dismissProgress()
    }
}
