/*
 * Shows a server-rendered preview of a filled waiver form and reports the user's choice back to
 * whoever opened it. start stores the form and a listener in companion fields, so they must be set
 * before the activity is created. onCreate reads them, asks the server to render the form, polls
 * the render task for a download link, downloads the PDF into a temp file and shows it. Confirm
 * reports true, a failed render or download reports false, and back closes without reporting.
 */
package com.obmenia.waiverforever.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.binding.ActivityPreviewPdfBinding
import app.dialog.ProgressDialogHelper
import app.log.LogUtil
import app.ui.ImageSaver
import app.ui.ToastUtils
import coroutine.resumeWithError
import coroutine.resumeWithValue
import app.ui.JsonParser
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.app.BaseFragmentActivity
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.ktx.extension.toRequestBody
import com.obmenia.waiverforever.recentlysigned.WaiverPdfDownloader
import com.obmenia.waiverforever.utils.Callback2
import com.obmenia.waiverforever.utils.NetworkUtil
import com.github.barteksc.pdfviewer.PDFView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File

class PreviewPdfActivity : BaseFragmentActivity() {
    /**
     * These fields are static and shared by every instance, so a later start call replaces the
     * form and listener of an earlier one.
     */
    companion object PreviewLauncher {
        private var resultListener: Callback2<Boolean>? = null
        private var filledForm: String? = null

        fun start(activity: Activity, docKey: String, filledForm: String, listener: Callback2<Boolean>) {
            // With no connection the listener gets false at once and no screen opens.
            if (!NetworkUtil.isNetworkConnected(activity)) {
                listener.onSuccess(false)
                return
            }
            PreviewLauncher.filledForm = filledForm
            PreviewLauncher.resultListener = listener
            val intent = Intent(activity, PreviewPdfActivity::class.java)
            intent.putExtra("docKey", docKey)
            activity.startActivity(intent)
        }
    }

    private lateinit var docKey: String
    private val loadingDialog = ProgressDialogHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty or unset form cannot be rendered, so the caller is told false and the screen
        // closes.
        if (filledForm.isNullOrEmpty()) {
            resultListener?.onSuccess(false)
            finish()
            return
        }
        val key = intent.getStringExtra("docKey")
        // A missing key closes the screen with a toast but, unlike the check above, does not call
        // the listener.
        if (key == null) {
            ToastUtils.showShort(R.string.invalid_bundle_data)
            finish()
            return
        }
        docKey = key
        val binding = ActivityPreviewPdfBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        setTitle(R.string.preview_waiver)
        binding.btnBack.setOnClickListener { onBackClick() }
        binding.btnSubmit.setOnClickListener { onConfirmClick() }
        setLeftBtnVisibility2(View.GONE)
        // Only a BusinessException, from either the polling or the download, leads to
        // cancelPreview. The finally step closes the loading dialog whether the steps succeed or
        // fail.
        lifecycleScope.launch {
            try {
                loadingDialog.showProgressCancelable(getString(R.string.previewing_waiver), false)
                val pdfUrl = retrievePdfUrl()
                val pdfFile = downloadPreviewPdf(docKey, pdfUrl)
                showPdf(binding.pdfView, pdfFile)
            } catch (e: BusinessException) {
                LogUtil.errorWithCause("PreviewPdfActivity", "preview error", e)
                cancelPreview()
            } finally {
                loadingDialog.dismissProgress()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so a destroyed activity cannot report again; filledForm is left set. Kept while
        // the screen is recreated for a configuration change, so the new one can report.
        if (!isChangingConfigurations) resultListener = null
    }

    private fun onBackClick() {
        // Closes without calling the listener, so the caller gets no answer on this path.
        finish()
    }

    private fun onConfirmClick() {
        resultListener?.onSuccess(true)
        finish()
    }

    private fun cancelPreview() {
        resultListener?.onSuccess(false)
        finish()
    }

    /**
     * Suspends until the downloader reports back: success hands over the file, and failure becomes
     * a BusinessException that onCreate turns into a cancelled preview. For docKey "abc" the file
     * is "abc_sign_preview.pdf" in the temp dir, so a new preview of the same document uses the
     * same path.
     */
    private suspend fun downloadPreviewPdf(name: String, pdfUrl: String): File = suspendCancellableCoroutine { cont ->
        val tempDir = ImageSaver.instance.getTempDir(this)
        val pdfFile = File(tempDir, "${name}_sign_preview.pdf")
        WaiverPdfDownloader.downloadPdf(pdfUrl, pdfFile.absolutePath, false, object : WaiverPdfDownloader.DownloadListener {
            override fun onProgress(msg: String, progress: Int) {
                // progress is ignored
            }

            override fun onFailure(errorMsg: String, e: Throwable?) {
                LogUtil.errorWithCause("PreviewPdfActivity", "[downloadPdf] error, msg: $errorMsg", e)
                cont.resumeWithError(BusinessException(null, errorMsg))
            }

            override fun onSuccess() {
                cont.resumeWithValue(pdfFile)
            }
        })
    }

    @Throws(BusinessException::class)
    private suspend fun retrievePdfUrl(): String {
        // Sends the document key and the filled form to be rendered. The reply names a task whose
        // status is then polled.
        val json = callWithRetry(
            apiService().previewWaiver(
                mapOf(
                    "document_id" to docKey,
                    "filled_form" to filledForm,
                ).toRequestBody()
            )
        )
        val body = JsonParser.parse(json)
        val taskKey = body?.getString("task")
        var retryCount = 0
        var statusJson = callWithRetry(apiService().getTaskStatus(taskKey))
        while (true) {
            var statusBody = JsonParser.parse(statusJson)
            val isCompleted = "completed" == statusBody?.getString("status")
            if (isCompleted) {
                val pdfUrl = statusBody?.getString("download_url")
                if (pdfUrl.isNullOrEmpty()) {
                    LogUtil.error("PreviewPdfActivity", "[retrievePdfUrl] error, pdf url isNullOrEmpty")
                    throw BusinessException(null, null)
                }
                return pdfUrl
            }
            // A task that is not completed by the fifth status check fails. That gives five checks
            // in all, with four 500 ms waits between them.
            retryCount++
            if (retryCount >= 5) {
                LogUtil.error("PreviewPdfActivity", "[retrievePdfUrl] error, try too many")
                throw BusinessException(null, null)
            }
            delay(500)
            statusJson = callWithRetry(apiService().getTaskStatus(taskKey))
        }
    }

    /**
     * Load errors are only logged here: the listener is not told, and the back and submit buttons
     * stay as they are.
     */
    private fun showPdf(pdfView: PDFView, pdfFile: File) {
        pdfView.fromFile(pdfFile)
            .onError(::logLoadError)
            .onPageError(::logPageError)
            .load()
    }

    private fun logLoadError(t: Throwable) {
        LogUtil.errorWithCause("PreviewPdfActivity", "[showPdf] onError", t)
    }

    private fun logPageError(i: Int, t: Throwable) {
        LogUtil.errorWithCause("PreviewPdfActivity", "[showPdf] onPageError", t)
    }
}
