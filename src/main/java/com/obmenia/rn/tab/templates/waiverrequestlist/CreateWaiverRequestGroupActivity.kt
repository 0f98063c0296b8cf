/*
 * Shows a form for group name, size, recipient emails, message and reply address, and on confirm
 * sends it to the server as a new group for the template. onCreate reads the template id, wires
 * the buttons and starts loading the verified reply addresses in lifecycleScope. chooseReplyEmail
 * can only offer choices after that load has filled verifiedEmails. createGroup checks the form,
 * then in a coroutine creates the group, posts the created event, fetches a share url, and opens
 * the success screen with that url, the group id and the sent emails as JSON.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.account.VerifiedEmail
import app.dialog.ProgressDialogHelper
import app.log.LogUtil
import app.ui.JsonParser
import app.ui.ToastUtils
import app.waiver.event.WaiverRequestGroupCreatedEvent
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.app.BaseFragmentActivity
import com.obmenia.waiverforever.app.WFHttpTask
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.ktx.extension.toRequestBody
import com.obmenia.waiverforever.utils.EmailParser
import analytics.Analytics
import kotlinx.coroutines.launch

/**
 * Creates a request group for the template in EXTRA_TEMPLATE_ID and sends its first emails. On
 * success the request list reloads through WaiverRequestGroupCreatedEvent and the result opens in
 * SendWaiverRequestSuccessActivity.
 */
class CreateWaiverRequestGroupActivity : BaseFragmentActivity() {
    private val progressHandler: ProgressDialogHelper by lazy { ProgressDialogHelper(this) }

    private lateinit var templateId: String
    private lateinit var groupNameText: EditText
    private lateinit var groupSizeText: EditText
    private lateinit var emailsText: EditText
    private lateinit var messageText: EditText
    private lateinit var replyEmailText: TextView
    private var verifiedEmails: List<VerifiedEmail>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_waiver_request_group)
        // The template id extra is required, and a missing one throws here.
        templateId = intent.getStringExtra("EXTRA_TEMPLATE_ID")!!
        groupNameText = findViewById(R.id.et_group_name)
        groupSizeText = findViewById(R.id.et_group_size)
        emailsText = findViewById(R.id.et_emails)
        messageText = findViewById(R.id.et_message)
        replyEmailText = findViewById(R.id.tv_reply_email)

        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        replyEmailText.setOnClickListener { chooseReplyEmail() }
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener { createGroup() }
        lifecycleScope.launch { updateVerifiedEmails() }
    }

    /**
     * Only verified addresses can be replied to; the first one is preselected.
     */
    private suspend fun updateVerifiedEmails() {
        try {
            verifiedEmails = apiService().verifiedEmails.callWithRetry().verifiedEmails.filter { it.verified }
            // A reply address already on screen is kept. Only an empty field gets the first
            // verified address, and it stays empty if there is none.
            if (replyEmailText.text.isEmpty()) {
                replyEmailText.text = verifiedEmails?.firstOrNull()?.address
            }
        } catch (e: BusinessException) {
            ToastUtils.showShort("${e.errorCode} ${e.errorMsg}")
        }
    }

    private fun chooseReplyEmail() {
        // Returns early while the addresses have not loaded or failed to load.
        val items = verifiedEmails?.map { it.address } ?: return
        ChoiceDialogHelper.showChoiceDialog(this, items, replyEmailText.text.toString()) {
            replyEmailText.text = items[it]
        }
    }

    private fun createGroup() {
        val name = groupNameText.text.toString().trim()
        // Text that is not a whole number becomes 0, which is then checked against
        // ChoiceDialogHelper.valueRange like any typed size.
        val groupSize = groupSizeText.text.toString().toIntOrNull() ?: 0
        val recipients = EmailParser.parseRecipients(emailsText.text.toString()).map { "${it.first}<${it.second}>" }
        // Only the first empty field is reported, in the order name, recipients, reply address; 0
        // means none is missing.
        val missing = when {
            name.isEmpty() -> R.string.group_name
            recipients.isEmpty() -> R.string.invite_with_emails
            replyEmailText.text.isEmpty() -> R.string.reply_email
            else -> 0
        }
        if (missing != 0) {
            ToastUtils.showShort(getString(R.string.some_is_requried, getString(missing)))
            return
        }
        if (groupSize !in ChoiceDialogHelper.valueRange) {
            ToastUtils.showShort(R.string.waiver_request_group_size_limit)
            return
        }
        val params: Map<String, Any?> = mapOf(
            "groupName" to name,
            "groupSize" to groupSize,
            "emailNote" to messageText.text.toString().trim(),
            "replyTo" to replyEmailText.text.toString(),
            "recipientList" to recipients.joinToString(";"),
            "groupType" to "",
            "need_tracking" to true,
        )
        lifecycleScope.launch {
            try {
                // Shown before the call and dismissed in finally, so it closes whether the request
                // succeeds or throws.
                progressHandler.showProgressCancelable(null, false)
                val result = apiService().createGroup(templateId, params.toRequestBody()).callWithRetry()
                Analytics.track("Request_CreateSuccess").send()
                // Posted before the share url is fetched, so the list reloads whatever that later
                // step returns.
                postEvent(WaiverRequestGroupCreatedEvent(templateId))
                val shareUrl = WFHttpTask().setUrl(ChoiceDialogHelper.buildGroupUrl(result.groupId)).callOrNull()
                startActivity(Intent(this@CreateWaiverRequestGroupActivity, SendWaiverRequestSuccessActivity::class.java).apply {
                    putExtra("EXTRA_URL", shareUrl)
                    putExtra("EXTRA_GROUP_ID", result.groupId)
                    putExtra("EXTRA_EMAILS", JsonParser.toJson(result.sendWaiverRequestEmails.send))
                })
                // Finishing removes the form from the back stack, so going back from the success
                // screen does not return to it.
                finish()
            } catch (e: BusinessException) {
                // Only BusinessException is caught here. The finally block still dismisses the
                // progress dialog for any exception.
                LogUtil.errorWithCause("CreateWaiverRequestGroupActivity", "[createGroup] error", e)
                ToastUtils.showShort("${e.errorCode} ${e.errorMsg}")
            } finally {
                progressHandler.dismissProgress()
            }
        }
    }
}
