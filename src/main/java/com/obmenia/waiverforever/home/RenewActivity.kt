/*
 * Lets the user re-sign a document whose content JSON is handed over through a static field, which
 * start sets and onCreate and getDoc read. onCreate loads that JSON into the layout's
 * DocSignFragment and sets the title and buttons. Scan and photo results are passed on to the
 * form. A submitted template either opens SignedTksActivity with the built record or shows a
 * toast, and this screen closes either way.
 */
package com.obmenia.waiverforever.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.account.ContentRecord
import json.JsonData
import app.ui.ToastUtils
import app.ui.JsonParser
import com.obmenia.barcodereader.BarcodeScanHelper
import com.obmenia.template.DocSignFragment
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callOrNull
import com.obmenia.waiverforever.utils.ActivityLauncher
import com.obmenia.waiverforever.utils.BarcodeMapper
import com.obmenia.waiverforever.utils.Callback2
import com.obmenia.waiverforever.waivermanager.model.Template
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class RenewActivity : BaseSignActivity() {
    companion object RenewLauncher {
        /**
         * Static and shared by every instance, so each start call replaces it.
         */
        private var pendingContent: String? = null

        fun start(context: Context, content: String) {
            pendingContent = content
            ActivityLauncher.launch(context, RenewActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew)
        if (pendingContent.isNullOrEmpty()) {
            ToastUtils.showShort(R.string.invalid_bundle_data)
            finish()
            return
        }
        // The fragment comes from the layout set above, so setContentView must run before this
        // lookup. If it is absent the document is not loaded, but the title and buttons are still
        // set.
        val fragment = supportFragmentManager.findFragmentById(R.id.sign_layout) as DocSignFragment?
        signFragment = fragment
        if (fragment != null) {
            fragment.setListener(this).setEditMode(RequiredFieldsHighlight())
            fragment.setDocument(pendingContent!!)
        }
        setTitle(JsonParser.parse(pendingContent)?.getString("doc_title"))
        setClearing(true)
        setLeftBtnIcon2(0)
        setLeftBtnText2(getString(R.string.cancel))
        setRightBtnText2(getString(R.string.clear))
    }

    override fun getDoc(): ContentRecord {
        // Throws if the stored content does not parse. The full JSON is also kept as a string
        // under raw_content, so the record carries the picked fields and the whole original.
        val content = JsonParser.parse(pendingContent)!!
        val account = content.getString("account")
        val docKey = content.getString("doc_key")
        val docTitle = content.getString("doc_title")
        val contentStr = JsonData().apply { put("raw_content", pendingContent) }.toString()
        val timestamp = content.getLong("doc_define_timestamp")
        return ContentRecord(account, docKey, docTitle, contentStr, timestamp)
    }

    override fun fetchAccount(templateId: String, callback: Callback2<String?>?) {
        // A null callback skips the request entirely. Otherwise the template JSON, or null when
        // callOrNull gives null, is passed to the callback.
        MainScope().launch {
            if (callback != null) {
                val json = apiService().getTemplate(templateId, null).callOrNull()
                callback.onSuccess(json)
            }
        }
    }

    /**
     * The licence scan (request 4000) and a picture field's photo come back here, as they do in
     * DocumentActivity, so they reach the form.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A scan that is cancelled or fails is not applied; it falls to pictureTaker like any
        // other result. A successful scan is applied only when both the result and its mapping are
        // non-null.
        if (requestCode == 4000 && resultCode == RESULT_OK) {
            BarcodeScanHelper.getScanResult(data)?.let { BarcodeMapper.convert(it) }?.let { signFragment?.applySignatures(it) }
        } else {
            pictureTaker.onPictureActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // The form gets the first chance to handle back; true means it used it, so the screen
        // stays open.
        if (signFragment?.tryGoBack() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onTemplateSubmitted(t: Template?) {
        if (t != null) {
            SignedTksActivity.start(this, getDoc().value, t.id)
        } else {
            ToastUtils.showShort(R.string.submitted_tip)
        }
        finish()
    }
}
