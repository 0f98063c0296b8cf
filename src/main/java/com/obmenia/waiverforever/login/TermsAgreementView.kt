/*
 * Tracks whether the user has accepted the terms on the login screen, and holds back actions until
 * they have. Tapping the row flips a local flag: the icon is tinted gray while unchecked and the
 * tint is cleared once checked. The terms sentence comes from a string resource with two wfapp
 * links, which are turned into clickable spans that open the terms or privacy page in WebActivity.
 * requireAgreement runs the caller's action at once when the flag is set; otherwise it shows a
 * dialog with the same linked text, and agreeing sets the flag, clears the tint and runs the
 * action.
 */
package com.obmenia.waiverforever.login

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obmenia.template.component.TextDialog
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.widget.web.WebActivity
import app.ui.ClickableUrlSpan
import app.ui.HtmlLinkifier

// Handles the terms agreement checkbox and required dialog on login screen.
class TermsAgreementView(termsView: View) {
    val rootView: View = termsView
    private val selectedIcon: ImageView = termsView.findViewById(R.id.iv_selected_terms)
    private val termsText: TextView = termsView.findViewById(R.id.tv_terms)
    /**
     * Starts false, so the icon begins gray; only a row tap or the dialog's agree button changes
     * it.
     */
    private var checked = false

    init {
        selectedIcon.setColorFilter(Color.GRAY)
        rootView.setOnClickListener { onToggleChecked() }
        termsText.movementMethod = LinkMovementMethod.getInstance()
        termsText.text = buildTermsText()
    }

    private fun onToggleChecked() {
        checked = !checked
        if (checked) {
            selectedIcon.setColorFilter(Color.TRANSPARENT)
        } else {
            selectedIcon.setColorFilter(Color.GRAY)
        }
    }

    /**
     * Builds new spans on each call, so the row text and the dialog message each get their own
     * linked copy.
     */
    private fun buildTermsText(): CharSequence? {
        val linkHandler = object : ClickableUrlSpan.LinkHandler {
            override fun getAllowedSchemes(): List<String> {
                return listOf("wfapp")
            }

            override fun openLink(url: String) {
                // wfapp:// custom scheme is routed to in-app agreement pages.
                if (url.contains("privacy")) {
                    WebActivity.startWithUrl(rootView.context, rootView.resources.getString(R.string.privacy_url))
                } else {
                    WebActivity.startWithUrl(rootView.context, rootView.resources.getString(R.string.terms_url))
                }
            }

            override fun getColor(): Int {
                return rootView.resources.getColor(R.color.title_blue)
            }
        }

        val sourceText = rootView.resources.getString(
            R.string.sign_up_terms,
            "<a href=\"wfapp://user_agreement\">${rootView.resources.getString(R.string.terms_conditions)}</a>",
            "<a href=\"wfapp://privacy\">${rootView.resources.getString(R.string.privacy)}</a>"
        )
        return HtmlLinkifier.linkify(sourceText, linkHandler)
    }

    /**
     * Returns true only when the action has already run; false means the dialog is showing, and
     * the action runs later only if the user agrees.
     */
    fun requireAgreement(action: (() -> Unit)?): Boolean {
        if (checked) {
            action?.invoke()
            return true
        }

        val dialog = TextDialog(rootView.context)
            .setMessage(buildTermsText())
            .setNegativeButton(R.string.cancel) { onCancel() }
            .setPositiveButton(R.string.agree) { onAgreed(action) }
        dialog.setNegativeTextColor(rootView.resources.getColor(R.color.colorPrimary))
        dialog.show()
        return false
    }

    private fun onAgreed(action: (() -> Unit)?): Boolean {
        checked = true
        selectedIcon.setColorFilter(Color.TRANSPARENT)
        action?.invoke()
        return false
    }

    private fun onCancel(): Boolean {
        return false
    }
}
