/*
 * Handles the renew_waiver route by reading a template id and a tracking id from the URI and
 * fetching that template with retries. It then opens RenewActivity with the template's raw_content
 * field. execute wraps the work in a progress dialog over the top activity. renewTemplate does the
 * login check and the fetch. Any BusinessException it raises is shown to the user as a long toast
 * and logged.
 */
package com.obmenia.router.commands

import android.content.Context
import android.net.Uri

import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.home.RenewActivity
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.login.LoginManager
import com.obmenia.waiverforever.utils.ActivityStack
import com.obmenia.waiverforever.widget.dialog.ProgressDialogActivity

import app.ui.ToastUtils

import json.JsonData

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import app.log.LogUtil

import routing.Command

class RenewWaiverCommand : Command("renew_waiver", "") {
    /**
     * Log tag used when a renewal fails.
     */
    private val tag = "RenewWaiverCommand"
    override fun execute(
        context: Context,
        uri: Uri
    ): Boolean {
        // Either id is null when its query parameter is absent; both are passed unchanged to
        // getTemplate.
        val templateId = uri.getQueryParameter("template_id")
        val trackingId = uri.getQueryParameter("tracking_id")
        // Runs on the main thread without waiting, so execute returns true before the renewal
        // finishes.
        MainScope().launch {
            // Read once here; if no activity is on top, no dialog is shown but the fetch still
            // runs.
            var topActivity = ActivityStack.instance.topActivity
            topActivity?.let {
                ProgressDialogActivity.showProgress(it, it.getString(R.string.please_wait))
            }
            // The outer finally clears the dialog on success, on a caught BusinessException and on
            // any other exception that escapes.
            try {
                try {
                    renewTemplate(
                        templateId, trackingId
                    )
                } catch (e: BusinessException) {
                    ToastUtils.showLong(e.errorMsg)
                    LogUtil.errorWithCause(tag, "[exec] error", e)
                }
            } finally {
                ProgressDialogActivity.clearProgress()
            }
        }
        return true
    }

    @Throws(BusinessException::class)
    suspend fun renewTemplate(templateId: String?, trackId: String?) {
        if (!LoginManager.instance.isLoggedIn()) {
            // Reported as a BusinessException so that execute's catch shows it as a toast.
            throw BusinessException(null, ActivityStack.instance.topActivity?.getString(R.string.waiver_not_found))
        }
        val templateContent =
            apiService().getTemplate(templateId, trackId).callWithRetry()!!
                .let { JsonData(it).getString("raw_content") }
        // The top activity is looked up again after the fetch, and if none is on top the fetched
        // content is dropped.
        ActivityStack.instance.topActivity?.let {
            RenewActivity.start(
                it, templateContent
            )
        }
    }
}
