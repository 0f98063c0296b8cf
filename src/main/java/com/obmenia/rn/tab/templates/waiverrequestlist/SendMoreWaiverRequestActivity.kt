/*
 * Sends more waiver request emails for an existing group, from a form of recipients, a reply-to
 * address, an optional message, an optional expiry date and a secondary-distribution flag.
 * onCreate reads the group id from the intent and wires the views. Verified reply addresses are
 * fetched in a coroutine during setup, and fetched again when the picker is opened with nothing
 * cached. The expiry checkbox, the date dialog and expiredIn work together, and expiredIn stays
 * null unless a date is confirmed. Confirming checks the two required fields, posts the form with
 * the template id, broadcasts an event, then opens the success screen and finishes.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.obmenia.template.component.DialogBuilder
import com.obmenia.template.component.TextDialog
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.app.BaseFragmentActivity
import com.obmenia.waiverforever.app.WFHttpTask
import com.obmenia.waiverforever.extension.addFilter
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.ktx.extension.toRequestBody
import com.obmenia.waiverforever.utils.EmailParser
import app.account.VerifiedEmail
import app.binding.ActivitySendMoreWaiverRequestBinding
import app.dialog.ProgressDialogHelper
import app.log.LogUtil
import app.ui.DateStringConverter
import app.ui.JsonParser
import app.ui.ToastUtils
import app.ui.dayOfMonth
import app.ui.month
import app.ui.year
import app.waiver.event.WaiverRequestEmailSentEvent
import waiver.model.SendWaiverRequestEmailsResult
import ui.ScrollUtil
import analytics.Analytics
import kotlinx.coroutines.launch
import java.util.Calendar

class SendMoreWaiverRequestActivity: BaseFragmentActivity() {
    /**
     * Created on first use and reused for every send; createGroup shows it, and its finally block
     * dismisses it.
     */
    private val progressHandler: ProgressDialogHelper by lazy { ProgressDialogHelper(this) }

    /**
     * Expiry in epoch milliseconds, as normalized by DateStringConverter, with null meaning no
     * expiry. Only the date dialog's OK button sets it, unticking the checkbox clears it, and
     * createGroup divides it by 1000 before sending.
     */
    private var expiredIn: Long? = null
    /**
     * Holds only the verified entries from the last fetch. It is null before a fetch completes or
     * when the response carried no list, and a failed fetch leaves it unchanged.
     */
    private var verifiedEmails: List<VerifiedEmail>? = null
    private lateinit var groupId: String
    private lateinit var binding: ActivitySendMoreWaiverRequestBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySendMoreWaiverRequestBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        setTitle(R.string.send_more_request)

        // The !! makes the activity throw at start when the caller omits the group id, since every
        // request and the success screen depend on it.
        groupId = intent.getStringExtra("EXTRA_GROUP_ID")!!
        setupView()
    }

    private fun styleEmailTip() {
        ScrollUtil.applyColor(binding.tvReplyEmailTip, 0xffd1d6de.toInt(), binding.tvReplyEmailTip.width / 2)
    }

    private fun showReplyEmailTip() {
        TextDialog(this)
            .setMessageRes(R.string.reply_email_tip)
            .setNegativeButton(null, null)
            .setNegativeTextColor(resources.getColor(R.color.text_color_primary))
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Filters the account's addresses down to verified ones, then shows either an error line or
     * the first address as the default reply-to. Because of this, each successful call overwrites
     * the reply field. A BusinessException is toasted and logged, and the cached list is returned
     * in both cases.
     */
    private suspend fun updateVerifiedEmails(): List<VerifiedEmail>? {
        try {
            verifiedEmails =
                apiService().verifiedEmails.callWithRetry()?.verifiedEmails?.filter { it.verified }

            if (verifiedEmails.isNullOrEmpty()) {
                binding.tvReplyEmailError.visibility = View.VISIBLE
                binding.tvReplyEmailError.setText(R.string.reply_email_empty)
            } else {
                binding.tvReplyEmailError.visibility = View.GONE
                binding.tvReplyEmail.text = verifiedEmails?.firstOrNull()?.address
            }
        } catch (e: BusinessException) {
            ToastUtils.showShort("${e.errorCode} ${e.errorMsg}")
            LogUtil.errorWithCause("SendMoreWaiverRequestActivity", "[updateVerifiedEmails] error", e)
        }
        return verifiedEmails
    }

    private fun setupView() {
        intent.getStringExtra("EXTRA_SEND_EMAIL")?.let { email ->
            binding.tvEmails.append(email)
        }

        binding.flReplyEmail.setOnClickListener { chooseReplyEmail() }
        // Posted so styling runs after layout, when the tip's width is measured; run directly in
        // onCreate, the width would still be 0.
        binding.tvReplyEmailTip.post { styleEmailTip() }
        binding.llReplyEmailTitle.setOnClickListener { showReplyEmailTip() }

        // Ticking the box opens the date dialog at once, and unticking it discards the chosen date
        // so no expiry is sent.
        binding.cbExpiredTime.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                showDatePicker()
            } else {
                expiredIn = null
            }
        }

        binding.btnConfirm.setOnClickListener { createGroup() }
        binding.tvEmails.setOnClickListener { showEmailsDialog() }
        binding.tvMessage.setOnClickListener { showMessageDialog() }

        // Loads reply addresses in the background so a default is usually filled in before the
        // user confirms.
        lifecycleScope.launch { updateVerifiedEmails() }
    }

    /**
     * Only the recipients text and the reply address are required; the message and the expiry are
     * optional.
     */
    private fun validateInput(): Boolean {
        if (binding.tvEmails.text.isEmpty()) {
            ToastUtils.showShort(getString(R.string.some_is_requried, getString(R.string.invite_with_emails)))
            return false
        }

        if (binding.tvReplyEmail.text.isEmpty()) {
            ToastUtils.showShort(getString(R.string.some_is_requried, getString(R.string.reply_email)))
            return false
        }

        return true
    }

    private fun showDatePicker() {
        val datePickerView =
            LayoutInflater.from(this).inflate(R.layout.date_picker, null) as DatePicker
        // Starts the picker at the previously chosen date, or at today when none has been chosen.
        val calendar = Calendar.getInstance().apply {
            timeInMillis = expiredIn ?: System.currentTimeMillis()
        }

        datePickerView.calendarViewShown = false
        datePickerView.init(calendar.year, calendar.month, calendar.dayOfMonth, null)

        DialogBuilder(this).apply {
            setTitle(binding.cbExpiredTime.text)
            setContentView(datePickerView)
            setPositiveButton(R.string.ok) { dialog, _ ->
                calendar.set(Calendar.YEAR, datePickerView.year)
                calendar.set(Calendar.MONTH, datePickerView.month)
                calendar.set(Calendar.DAY_OF_MONTH, datePickerView.dayOfMonth)
                // The picked year, month and day replace those fields in the calendar, and the
                // result is normalized before it is stored.
                expiredIn = DateStringConverter.normalizeDateMillis(calendar.timeInMillis)
                dialog.dismiss()
            }
            // Untick the checkbox again when the dialog is closed without picking a date
            dialog.setOnDismissListener {
                if (expiredIn == null) {
                    binding.cbExpiredTime.isChecked = false
                }
            }
        }.show()
    }

    private fun chooseReplyEmail() {
        // Kept because inside the launch block `this` is the coroutine scope, while the choice
        // dialog needs the activity.
        val activity = this

        lifecycleScope.launch {
            // Refetches only when the cache is empty. If the list is still empty, no dialog
            // appears, and the error line set by updateVerifiedEmails is the only feedback.
            if (verifiedEmails.isNullOrEmpty()) {
                updateVerifiedEmails()
            }

            verifiedEmails?.takeIf { it.isNotEmpty() }?.let { emails ->
                val items = emails.map { it.address }

                // The current reply text is passed as the preselected entry, and the callback
                // receives an index into items.
                ChoiceDialogHelper.showChoiceDialog(
                    activity,
                    items,
                    binding.tvReplyEmail.text.toString()
                ) {
                    binding.tvReplyEmail.text = items[it]
                }
            }
        }
    }

    /**
     * Renders each parsed pair as name<address>, so a pair (N, A) becomes "N<A>"; createGroup then
     * joins these strings with semicolons.
     */
    private fun parseRecipients(): List<String> {
        return EmailParser.parseRecipients(binding.tvEmails.text.toString())
            .map { "${it.first}<${it.second}>" }
    }

    private fun createGroup() {
        if (!validateInput()) {
            return
        }

        // Built before the coroutine starts, so the values are taken at tap time. expiredIn is
        // converted from milliseconds to seconds, so 1700000000000 becomes 1700000000.
        val params: Map<String, Any?> = mapOf(
            "groupId" to groupId,
            "emailNote" to binding.tvMessage.text.toString().trim(),
            "replyTo" to binding.tvReplyEmail.text.toString().trim(),
            "recipientList" to parseRecipients().joinToString(";"),
            "groupType" to "",
            "need_tracking" to true,
            "enable_secondary_distribution" to binding.cbShowSecondaryDistribution.isChecked,
            "expiredIn" to expiredIn?.let { it / 1000 }, // in seconds
        )

        lifecycleScope.launch {
            try {
                progressHandler.showProgressCancelable(null, false)

                // Only BusinessException is caught below, so other failures from this block are
                // not turned into a toast.
                val id = intent.getStringExtra("EXTRA_TEMPLATE_ID")!!
                val result = apiService().sendGroupEmail(id, params.toRequestBody())
                    .callWithRetry()

                Analytics.track("Request_SendMoreSuccess").send()

                // The event is posted before navigating so other screens can react to new requests
                // for this group.
                postEvent(WaiverRequestEmailSentEvent(groupId))
                gotoSuccessPage(result!!)

            } catch (e: BusinessException) {
                LogUtil.errorWithCause("SendMoreWaiverRequestActivity", "[createGroup] error", e)
                ToastUtils.showShort("${e.errorCode} ${e.errorMsg}")
            } finally {
                // Runs on success and on failure alike, so the progress dialog never outlives the
                // request.
                progressHandler.dismissProgress()
            }
        }
    }

    /**
     * Suspends because the share URL comes from a network call. callOrNull lets a failure there
     * pass a null extra instead of stopping navigation. The form is finished after the success
     * screen starts, so Back does not return to it.
     */
    private suspend fun gotoSuccessPage(result: SendWaiverRequestEmailsResult) {
        Intent(this, SendWaiverRequestSuccessActivity::class.java).apply {
            val shareUrl = WFHttpTask()
                .setUrl(ChoiceDialogHelper.buildGroupUrl(groupId))
                .callOrNull()

            putExtra("EXTRA_URL", shareUrl)
            putExtra("EXTRA_GROUP_ID", groupId)
            putExtra("EXTRA_EMAILS", JsonParser.toJson(result.send))
            startActivity(this)
            finish()
        }
    }

    /**
     * Edits the recipients in a dialog seeded with the current text, and OK writes the trimmed
     * text back. Touching outside does not dismiss the dialog, so typed input is not lost by
     * accident.
     */
    private fun showEmailsDialog() {
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_save_something, null)
        val textContent = contentView.findViewById<EditText>(R.id.et_content).apply {
            setHint(R.string.invite_with_emails_hint)
            append(binding.tvEmails.text)
        }
        val dialog = TextDialog(this).apply {
            setTitle(getString(R.string.invite_with_emails))
            setIconVisible(true)
            setContentView(contentView)
        }
        val button = contentView.findViewById<Button>(R.id.btn_confirm)
        button.setText(R.string.ok)
        button.setOnClickListener {
            dialog.dismiss()
            binding.tvEmails.text = textContent.text.toString().trim()
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        textContent.requestFocus()
    }

    private fun showMessageDialog() {
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_save_something, null)
        val textContent = contentView.findViewById<EditText>(R.id.et_content).apply {
            setHint(R.string.waiver_request_message_hint)
            // The message is capped at 500 characters, and its minimum height comes from
            // ChoiceDialogHelper.visibleCount.
            addFilter(InputFilter.LengthFilter(500))
            append(binding.tvMessage.text)
            minLines = ChoiceDialogHelper.visibleCount
        }
        val dialog = TextDialog(this).apply {
            setTitle(getString(R.string.message))
            setIconVisible(true)
            setContentView(contentView)
        }
        val button = contentView.findViewById<Button>(R.id.btn_confirm)
        button.setText(R.string.ok)
        // Dismisses the dialog first and then copies the trimmed text back, so leading and
        // trailing whitespace never reaches the request.
        button.setOnClickListener {
            dialog.dismiss()
            binding.tvMessage.text = textContent.text.toString().trim()
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        textContent.requestFocus()
    }

    companion object
}
