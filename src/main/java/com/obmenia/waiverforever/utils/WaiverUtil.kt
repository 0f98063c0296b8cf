/*
 * Gathers the waiver actions that screens trigger: confirmation dialogs for reinstate, restore,
 * archive, revoke, accept and delete, dialogs for editing tags and notes, opening a waiver PDF,
 * and renewing a waiver. Each confirm method shows a dialog through showConfirm or
 * showConfirmDialog, and the matching private do method runs only if the positive button is
 * pressed. That method calls listener.onStart and then sends a WaiverApi request whose
 * ActionCallback passes the result to the OperationListener. The tag and note editors share their
 * state with their network callbacks through the objects captured when each dialog is built.
 * viewPdf opens the cached PDF or downloads it first.
 */
package com.obmenia.waiverforever.utils

import analytics.Analytics
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import app.api.WaiverApi
import app.waiver.core.WaiverCacheManager
import com.obmenia.rn.tab.templates.OnlineDoc.WaiverTag
import com.obmenia.rn.tab.templates.WaiverTagList
import com.obmenia.router.commands.RenewWaiverCommand
import com.obmenia.template.component.TextDialog
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.api.response.ErrorInfo
import com.obmenia.waiverforever.bean.EmptyResponse
import com.obmenia.waiverforever.recentlysigned.WaiverPdfDownloader
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import app.ui.AppContext
import app.ui.ThreadUtils
import app.ui.ToastUtils
import app.attrs.BaseUrlProvider
import java.io.File
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.log.LogUtil
import app.network.BaseCallback
import app.network.LifecycleCallback
import app.dialog.ProgressDialogHelper
import retrofit2.Call

object WaiverUtil {
    /**
     * Exposes the singleton as a static field so Java code can reach it as WaiverUtil.instance.
     */
    @JvmField val instance = this

    @JvmStatic
    fun localizeStatus(context: Context, status: String?): String {
        // A null status gives an empty label rather than a lookup.
        if (status == null) {
            return ""
        }
        // The server value "accepted" is shown under the "approved" label. Any other value is used
        // as it is.
        val name = if ("accepted" == status) "approved" else status
        val resources = context.resources
        // Localized labels are looked up as "waiver_status_<status>" string resources
        val id = resources.getIdentifier(
            "waiver_status_" + name.lowercase(Locale.ROOT),
            "string",
            AppContext.getApplication().packageName
        )
        // getIdentifier returns 0 when no such resource exists, and then the raw name comes back
        // with its case kept. For example, "Revoked" looks up waiver_status_revoked and falls back
        // to "Revoked".
        return if (id == 0) name else resources.getString(id)
    }

    /**
     * Cancelling the dialog sends no request and calls nothing on the listener.
     */
    @JvmStatic
    fun confirmReinstate(context: Context, docKey: String?, listener: OperationListener) {
        showConfirm(
            context,
            context.getString(R.string.reinstate_waiver_confirm),
            context.getString(R.string.reinstate_waiver_tip)
        ) {
            doReinstate(listener, docKey, context)
        }
    }

    /**
     * docKey goes to the API as it is, even when null, unlike the archive, restore, accept and
     * delete paths.
     */
    private fun doReinstate(listener: OperationListener, docKey: String?, context: Context) {
        listener.onStart()
        WaiverApi.reinstateWaiver(docKey, newCallback(context, listener))
    }

    @JvmStatic
    fun confirmRestore(
        context: Context,
        recordKey: String?,
        statusName: String,
        listener: OperationListener
    ) {
        // This message is built in English from statusName instead of from a string resource.
        showConfirm(
            context,
            context.getString(R.string.restore_waiver_confirm),
            "This waiver will be moved to the " + statusName + "(original) list."
        ) {
            doRestore(listener, recordKey, context)
        }
    }

    private fun doRestore(listener: OperationListener, recordKey: String?, context: Context) {
        listener.onStart()
        // recordKey must be non-null. The !! throws only after listener.onStart has already run.
        WaiverApi.restoreWaivers(recordKey!!, newCallback(context, listener))
    }

    @JvmStatic
    fun confirmArchive(context: Context, docKey: String?, listener: OperationListener) {
        showConfirm(
            context,
            context.getString(R.string.archive_waiver_confirm),
            context.getString(R.string.archive_waiver_tip)
        ) {
            doArchive(listener, docKey, context)
        }
    }

    private fun doArchive(listener: OperationListener, docKey: String?, context: Context) {
        listener.onStart()
        WaiverApi.archiveWaivers(docKey!!, newCallback(context, listener))
    }

    @JvmStatic
    fun confirmRevoke(context: Context, docKey: String?, listener: OperationListener) {
        showConfirm(
            context,
            context.getString(R.string.revoke_waiver_confirm),
            context.getString(R.string.revoke_waiver_tip)
        ) {
            doRevoke(listener, docKey, context)
        }
    }

    private fun doRevoke(listener: OperationListener, docKey: String?, context: Context) {
        listener.onStart()
        WaiverApi.revokeWaiver(docKey, newCallback(context, listener))
    }

    @JvmStatic
    fun confirmAccept(context: Context, docKey: String?, listener: OperationListener) {
        showConfirm(
            context,
            context.getString(R.string.accept_waiver_confirm),
            context.getString(R.string.accept_waiver_tip)
        ) {
            doAccept(listener, docKey, context)
        }
    }

    private fun doAccept(listener: OperationListener, docKey: String?, context: Context) {
        listener.onStart()
        WaiverApi.acceptWaiver(docKey!!, newCallback(context, listener))
    }

    @JvmStatic
    fun confirmDelete(context: Context, docKey: String?, listener: OperationListener) {
        // Uses showConfirmDialog directly so the positive button reads Delete, and the given color
        // resource tints the negative button's text.
        showConfirmDialog(
            context,
            context.getString(R.string.delete_waiver_confirm),
            context.getString(R.string.delete_waiver_tip),
            R.string.delete,
            R.color.font_color_FE3724
        ) {
            doDelete(listener, docKey, context)
        }
    }

    private fun doDelete(listener: OperationListener, docKey: String?, context: Context) {
        listener.onStart()
        WaiverApi.deleteWaivers(docKey!!, newCallback(context, listener))
    }

    /**
     * tagsList is a private copy of tags, shared by the adapter, TagUpdateCallback and the dismiss
     * listener, so the caller's list is never changed. When execEdit is false, the input and
     * confirm button are hidden and the dialog only shows the tags.
     */
    fun editTags(
        context: Context,
        signedKey: String,
        tags: List<WaiverTag>?,
        execEdit: Boolean,
        progressDialogHandler: ProgressDialogHelper,
        block: (List<@JvmSuppressWildcards WaiverTag>) -> Unit
    ) {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_edit_waiver_tags, null)
        val editText = dialogView.findViewById<EditText>(R.id.shortAnswerDialogAnswer)
        editText.visibility = if (execEdit) View.VISIBLE else View.GONE

        val tagsList = tags?.toMutableList() ?: mutableListOf()

        val tagFlowLayout = dialogView.findViewById<TagFlowLayout>(R.id.tagFlowLayout)
        val tagsAdapter = WaiverTagAdapter(tagsList, execEdit, progressDialogHandler, signedKey)
        tagFlowLayout.setAdapter(tagsAdapter)

        val dialog = TextDialog(context)
        dialog.setTitle(context.resources.getString(R.string.edit_tags))
        dialog.setContentView(dialogView)
        dialog.setIconVisible(true)
        val confirm = dialogView.findViewById<View>(R.id.btn_confirm)
        confirm.visibility = if (execEdit) View.VISIBLE else View.GONE
        confirm.setOnClickListener { view ->
            val s = editText.text.toString().trim { it <= ' ' }
            // Confirming with empty input just closes the dialog, and block still runs through the
            // dismiss listener.
            if (TextUtils.isEmpty(s)) {
                dialog.dismiss()
                return@setOnClickListener
            }
            // The duplicate check is case-sensitive against the current list. With "VIP" present,
            // typing " VIP " trims to "VIP" and shows tag_exists without a request, but "vip" is
            // sent.
            if (tagsList.any { item -> TextUtils.equals(item.name, s) }) {
                ToastUtils.showShort(R.string.tag_exists)
                return@setOnClickListener
            }
            // The progress dialog stays up until TagUpdateCallback.onFinished hides it.
            progressDialogHandler.showProgressCancelable(null, false)
            WaiverApi.addWaiverTag(
                signedKey,
                s,
                TagUpdateCallback(dialog, editText, tagsList, tagsAdapter, progressDialogHandler)
            )
        }
        dialog.setCanceledOnTouchOutside(false)
        // This fires on every dismissal, including cancel and the dismiss after a successful add.
        // So block always receives tagsList as it stands, whether or not anything changed.
        dialog.getDialog().setOnDismissListener({ dialog1: DialogInterface? ->
            block.invoke(
                tagsList
            )
        })
        dialog.show()
        editText.requestFocus()
    }

    /**
     * Adapter over the same list object as tagsList, so removals made here are what block later
     * receives. Delete icons appear only when execEdit is true.
     */
    private class WaiverTagAdapter(
        private val tags: MutableList<WaiverTag>,
        private val execEdit: Boolean,
        private val progressDialogHandler: ProgressDialogHelper,
        private val signedKey: String
    ) : TagAdapter<WaiverTag>(tags) {

        override fun getView(
            parent: FlowLayout,
            position: Int,
            t: WaiverTag
        ): View {
            val inflater = LayoutInflater.from(parent.getContext())
            val v = inflater.inflate(R.layout.item_waiver_tag, parent, false)
            (v.findViewById<View>(R.id.tv_title) as TextView).setText(t.name)
            val iv = v.findViewById<View>(R.id.iv_delete)
            iv.visibility = if (execEdit) View.VISIBLE else View.GONE
            iv.setOnClickListener { view: View? ->
                progressDialogHandler.showProgressCancelable(null, false)
                WaiverApi.removeWaiverTag(
                    signedKey,
                    tags[position].name,
                    object : BaseCallback<EmptyResponse>() {
                        public override fun onSuccess(call: Call<EmptyResponse>, response: EmptyResponse) {
                            // The tag is removed locally only after the server confirms.
                            // notifyDataChanged then rebuilds every view, so later taps use fresh
                            // positions.
                            tags.removeAt(position)
                            notifyDataChanged()
                        }

                        public override fun onError(call: Call<EmptyResponse>, error: ErrorInfo) {
                            super.onError(call, error)
                            ToastUtils.showShort(error.msg)
                        }

                        public override fun onFinished() {
                            progressDialogHandler.dismissProgress()
                        }
                    })
                // Redraws right away. The list itself changes only in onSuccess above.
                notifyDataChanged()
            }
            return v
        }
    }

    /**
     * Unlike editTags, the field stays visible but is disabled in read-only mode. block is called
     * only after a successful save, and never on cancel.
     */
    fun editNote(
        context: Context,
        signedKey: String,
        note: String?,
        execEdit: Boolean,
        progressDialogHandler: ProgressDialogHelper,
        block: (String) -> Unit
    ) {
        Analytics.event("waiverDetail_waiverDetail_editNote").send()
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_edit_waiver_note, null)
        val editText = dialogView.findViewById<EditText>(R.id.et_content)
        if (!note.isNullOrEmpty()) {
            // append leaves the cursor after the existing note.
            editText.append(note)
        }
        editText.isEnabled = execEdit
        val dialog = TextDialog(context)
        dialog.setTitle(context.getString(R.string.edit_note))
        dialog.setIconVisible(true)
        dialog.setContentView(dialogView)
        val confirm = dialogView.findViewById<View>(R.id.btn_confirm)
        confirm.visibility = if (execEdit) View.VISIBLE else View.GONE
        dialogView.findViewById<View>(R.id.btn_confirm).setOnClickListener { view ->
            val s = editText.text.toString().trim { it <= ' ' }
            // An unchanged note closes without a request. The trimmed text is compared, so an
            // original "abc " against "abc" still sends a save. With a null note, empty input also
            // sends, because TextUtils.equals("", null) is false.
            if (TextUtils.equals(s, note)) {
                dialog.dismiss()
                return@setOnClickListener
            }
            progressDialogHandler.showProgressCancelable(null, false)
            WaiverApi.saveWaiverNote(signedKey, s, NoteUpdateCallback(dialog, block, s, progressDialogHandler))
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        editText.requestFocus()
    }

    /**
     * On success it closes the dialog and gives block the trimmed text that was saved. On error
     * only a toast is shown, so the dialog stays open with the user's text for another try.
     */
    private class NoteUpdateCallback(
        private val dialog: TextDialog,
        private val block: (String) -> Unit,
        private val note: String,
        private val progressDialogHandler: ProgressDialogHelper,
    ) : BaseCallback<EmptyResponse>() {
        public override fun onSuccess(call: Call<EmptyResponse>, response: EmptyResponse) {
            dialog.dismiss()
            block.invoke(note)
            ToastUtils.showShort(R.string.update_note_successfully)
        }

        public override fun onError(call: Call<EmptyResponse>, error: ErrorInfo) {
            ToastUtils.showShort(error.msg)
        }

        public override fun onFinished() {
            progressDialogHandler.dismissProgress()
        }
    }

    /**
     * The server's response is the full tag list, so the local list is replaced rather than
     * appended to. The adapter redraws from the same list object that editTags later hands to
     * block.
     */
    private class TagUpdateCallback(
        private val dialog: TextDialog,
        private val editText: EditText,
        private val tags: MutableList<WaiverTag>,
        private val tagsAdapter: TagAdapter<WaiverTag>,
        private val progressDialogHandler: ProgressDialogHelper
    ) : BaseCallback<WaiverTagList>() {

        public override fun onSuccess(call: Call<WaiverTagList>, response: WaiverTagList) {
            dialog.dismiss()
            // Clears the input so a new add starts empty.
            editText.setText(null)
            tags.clear()
            tags.addAll(response.tags)
            tagsAdapter.notifyDataChanged()
            ToastUtils.showShort(R.string.update_tag_successfully)
        }

        public override fun onError(call: Call<WaiverTagList>, error: ErrorInfo) {
            super.onError(call, error)
            ToastUtils.showShort(error.msg)
        }

        public override fun onFinished() {
            progressDialogHandler.dismissProgress()
        }
    }

    /**
     * Looks for the PDF at the cache path for docId, and an existing file opens with no network
     * call. Otherwise the progress dialog stays up while the download runs, and the file is opened
     * when it finishes.
     */
    @JvmStatic
    fun viewPdf(
        context: Context,
        docId: String,
        progressDialogHandler: ProgressDialogHelper
    ) {
        val pdfFile = File(WaiverCacheManager.getInstance().getPdfPath(docId))
        if (pdfFile.exists()) {
            openPdf(context, pdfFile.absolutePath)
            return
        }
        progressDialogHandler.showProgress(null)
        // Download to a temporary file first and move it to the cache path when done
        val tempPdfFile = File(pdfFile.absolutePath + ".tmp")
        WaiverPdfDownloader.downloadPdf(
            buildPdfUrl(docId),
            tempPdfFile.absolutePath,
            true,
            object : WaiverPdfDownloader.DownloadListener {
                override fun onProgress(step: String, progress: Int) {
                    // Downloader callbacks are posted to the UI thread before touching dialogs or
                    // toasts.
                    ThreadUtils.runOnUiThread {
                        // A negative progress drops the percentage. Step "Downloading " with 40
                        // shows "Downloading 40%", and with -1 shows "Downloading ".
                        progressDialogHandler.updateMessage(
                            step +
                                if (progress < 0) "" else (progress.toString() + "%")
                        )
                    }
                }

                override fun onFailure(errorMsg: String, e: Throwable?) {
                    ThreadUtils.runOnUiThread {
                        progressDialogHandler.dismissProgress()
                        ToastUtils.showShort(context.getString(R.string.download_failed_reason, errorMsg))
                    }
                }

                override fun onSuccess() {
                    ThreadUtils.runOnUiThread {
                        ToastUtils.showShort(R.string.download_success)
                        progressDialogHandler.dismissProgress()
                        // Moving the finished file to the cache path lets the next call open it
                        // without downloading. If the rename fails, the temporary file is opened
                        // instead.
                        if (tempPdfFile.renameTo(pdfFile)) {
                            openPdf(context, pdfFile.absolutePath)
                        } else {
                            openPdf(context, tempPdfFile.absolutePath)
                        }
                    }
                }
            })
    }

    // A key is either prefixed with "WaiverForeverDocKey:" or carries the id after the '/'
    fun extractDocId(docKey: String?): String? {
        // Null and empty input are returned unchanged.
        if (docKey.isNullOrEmpty()) {
            return docKey
        }
        // For example, "WaiverForeverDocKey:abc" gives "abc".
        if (docKey.startsWith("WaiverForeverDocKey:")) {
            return docKey.substring("WaiverForeverDocKey:".length)
        }
        // Splits at the first '/', so "a/b/c" gives "b/c". A key with neither form gives null.
        val index = docKey.indexOf("/")
        if (index >= 0) {
            return docKey.substring(index + 1)
        }
        return null
    }

    /**
     * If no installed app can handle the file, the ActivityNotFoundException is caught, a toast
     * asks the user to install a PDF viewer, and the case is logged.
     */
    private fun openPdf(context: Context, path: String) {
        try {
            ActivityLauncher.open(context, "com.obmenia.waiverforever.file_provider", path)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            ToastUtils.showShort(R.string.pls_install_app_for_browsing_pdf)
            LogUtil.error("OpenPdf", "no app to deal with pdf")
        }
    }

    /**
     * context must be non-null because of the !!. listener.onSuccess runs only after both the
     * server renew and RenewWaiverCommand.renewTemplate complete. This path never calls
     * listener.onComplete.
     */
    fun renewWaiver(
        context: Context?,
        templateId: String?,
        docKey: String?,
        listener: OperationListener
    ) {
        listener.onStart()
        WaiverApi.renewWaiver(
            docKey,
            object : LifecycleCallback<MutableMap<String?, String?>?>(context!!) {
                override fun showError(
                    call: Call<MutableMap<String?, String?>?>,
                    error: ErrorInfo
                ) {
                    super.showError(call, error)
                    listener.onError(error.code, error.errorMsg)
                }

                override fun onAttachedSuccess(
                    call: Call<MutableMap<String?, String?>?>,
                    response: MutableMap<String?, String?>
                ) {
                    super.onAttachedSuccess(call, response)
                    // renewTemplate runs in a coroutine on the main dispatcher. A
                    // BusinessException from it reaches the listener as an error, even though the
                    // server renew already succeeded.
                    MainScope().launch {
                        try {
                            RenewWaiverCommand()
                                .renewTemplate(
                                    templateId,
                                    response["tracking_id"]
                                )
                            listener.onSuccess()
                        } catch (e: BusinessException) {
                            listener.onError(e.errorCode, e.errorMsg)
                        }
                    }
                }
            })
    }

    /**
     * onError defaults to forwarding to onFailure, which defaults to doing nothing. Implementers
     * can override either one, and only onStart and onSuccess are required.
     */
    interface OperationListener {
        fun onStart()
        fun onSuccess()
        fun onError(code: String?, msg: String?) = onFailure(code, msg)
        fun onFailure(code: String?, msg: String?) {}
        fun onComplete() {}
    }

    /**
     * Maps LifecycleCallback hooks onto OperationListener. The do methods pass their Context as
     * target. Each hook runs the base behavior first and then notifies the listener.
     */
    private class ActionCallback<T>(
        target: Any,
        private val listener: OperationListener,
    ) : LifecycleCallback<T>(target) {
        override fun showError(call: Call<T>, errorInfo: ErrorInfo) {
            super.showError(call, errorInfo)
            listener.onError(errorInfo.code, errorInfo.errorMsg)
        }

        /**
         * onComplete is reached through onAttachedFinished, after the success or error
         * notification.
         */
        override fun onAttachedFinished() {
            super.onAttachedFinished()
            listener.onComplete()
        }

        override fun onAttachedSuccess(call: Call<T>, response: T & Any) {
            super.onAttachedSuccess(call, response)
            listener.onSuccess()
        }
    }

    /**
     * T is inferred from each WaiverApi method's parameter type, so one adapter serves every
     * response type.
     */
    private fun <T> newCallback(
        target: Any,
        listener: OperationListener
    ): LifecycleCallback<T> {
        return ActionCallback(target, listener)
    }

    /**
     * docId is appended without escaping. For docId 42 the result is the base URL followed by
     * /api/v3/waiver/downloadPDF/42.
     */
    private fun buildPdfUrl(docId: String): String {
        return (BaseUrlProvider.getBaseUrl(AppContext.getApplication()) +
            "/api/v3/waiver/downloadPDF/" + docId)
    }

    /**
     * The negative button is always Cancel and only dismisses. colorRes tints that Cancel text,
     * and the runnable runs only from the positive button.
     */
    @JvmStatic
    fun showConfirmDialog(
        context: Context,
        title: String?,
        message: String?,
        @StringRes positiveRes: Int,
        @ColorRes colorRes: Int,
        runnable: Runnable
    ) {
        TextDialog(context).
            setTitle(title).
            setMessage(message).
            setNegativeButton(R.string.cancel, null).
            setPositiveButton(positiveRes, { dialog: DialogInterface?, which: Int -> runnable.run() }).
            setNegativeTextColor(context.getResources().getColor(colorRes)).
            show()
    }

    /**
     * Shorthand used by every confirm method except delete, with the Confirm label and a fixed
     * color resource.
     */
    fun showConfirm(
        context: Context,
        title: String?,
        message: String?,
        runnable: Runnable
    ) {
        showConfirmDialog(context, title, message, R.string.confirm, R.color.font_color_4172e3, runnable)
    }
}
