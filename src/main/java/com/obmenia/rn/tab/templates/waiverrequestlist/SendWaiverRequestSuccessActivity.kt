/*
 * Shows the result of sending a waiver request: a shareable link and the recipient addresses, both
 * taken from the launching intent. The link comes from EXTRA_URL, or, when that is empty and
 * EXTRA_GROUP_ID is set, from a network call started in lifecycleScope. EXTRA_EMAILS carries a
 * JSON list of strings; each address is shown as its local part followed by the full address in
 * angle brackets. The copy icon puts the link text on the clipboard, and only the confirm button
 * closes the screen.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.app.BaseFragmentActivity
import com.obmenia.waiverforever.app.WFHttpTask
import com.google.gson.reflect.TypeToken
import app.binding.ActivitySendWaiverRequestSuccessBinding
import app.ui.HtmlLinkifier
import app.ui.JsonParser
import app.ui.ToastUtils
import ui.ScrollUtil
import kotlinx.coroutines.launch
import app.ui.DensityUtils

class SendWaiverRequestSuccessActivity : BaseFragmentActivity() {

    private lateinit var binding: ActivitySendWaiverRequestSuccessBinding

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_EMAILS = "EXTRA_EMAILS"
        private const val EXTRA_GROUP_ID = "EXTRA_GROUP_ID"
    }

    /**
     * Subclassing TypeToken keeps the generic list type available at runtime so the JSON parser
     * can build a list of strings.
     */
    private class EmailListTypeToken : TypeToken<List<String?>?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySendWaiverRequestSuccessBinding.inflate(LayoutInflater.from(this))

        setContentView(binding.getRoot())

        setupView()

    }

    private fun setupView() {
        ScrollUtil.applyStyle(binding.emailsText, 0xffe3e9ed.toInt(), 0xfff8fafb.toInt(),
            DensityUtils.dpToPx(resources, 1).toInt(), 0)
        ScrollUtil.applyStyle(binding.urlText, 0xffe3e9ed.toInt(), 0xfff8fafb.toInt(),
            DensityUtils.dpToPx(resources, 1).toInt(), 0)

        val url = getIntent().getStringExtra(EXTRA_URL)
        val groupId: String? = getIntent().getStringExtra(EXTRA_GROUP_ID)
        // Without a url the group link is fetched from the server
        if (url.isNullOrEmpty() && groupId != null) {
            lifecycleScope.launch {
                val urlText = binding.urlText
                val groupResult = WFHttpTask()
                    .setUrl(ChoiceDialogHelper.buildGroupUrl(groupId)).callOrNull()
                // If the call yields null, setText(null) leaves the field empty, and the copy icon
                // then copies an empty string.
                urlText.setText(groupResult)
            }
        } else {
            binding.urlText.setText(url)
        }

        val emails = JsonParser.fromJson<List<String>?>(
            getIntent().getStringExtra(EXTRA_EMAILS),
            EmailListTypeToken().getType()
        )
        if (emails.isNullOrEmpty()) {
            binding.emailsTitleLayout.visibility = View.GONE
            binding.emailsText.visibility = View.GONE
        } else {
            binding.emailsTitleLayout.visibility = View.VISIBLE
            binding.emailsText.visibility = View.VISIBLE
            val builder = SpannableStringBuilder()

            for (email in emails) {
                val username = email.split("@")[0]
                val text = username + "<" + email + ">"
                builder.append(HtmlLinkifier.instance.colorText(text, 0xff18265b.toInt(), username))
                    .append(";")
            }
            binding.emailsText.setText(builder)
        }
        binding.confirmButton.setOnClickListener { v: View? -> finish() }
        binding.copyIcon.setOnClickListener { v: View? -> this.copyToClipboard() }
    }

    private fun copyToClipboard() {
        val service = this.getSystemService(CLIPBOARD_SERVICE)
        // If the service is not a ClipboardManager, nothing is copied and no toast is shown.
        if (service is ClipboardManager) {
            val clip = ClipData.newPlainText("text", binding.urlText.getText().toString())
            service.setPrimaryClip(clip)
            ToastUtils.showShort(R.string.copied)
        }
    }

    // Back navigation is disabled; the screen is closed with the confirm button
    override fun onBackPressed() {
    }

}
