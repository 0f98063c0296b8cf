/*
 * Drives signing a document shown in a DocSignFragment and turns each submission into a stored or
 * uploaded ResultDoc. The fragment calls back here: selecting a view starts a camera-gated barcode
 * scan, and a submission launches a coroutine in lifecycleScope. That coroutine runs
 * doSubmitSuccess, which reads the template settings and may suspend on a confirmation dialog and
 * on a PDF preview before calling doSubmit. doSubmit then either uploads directly or saves the doc
 * and its pictures on the IO dispatcher. The isClearing flag switches the second right button
 * between a spinning refresh icon and a Clear action. Subclasses supply getDoc and
 * onTemplateSubmitted and must assign signFragment.
 */
package com.obmenia.waiverforever.home

import android.Manifest
import android.app.AlertDialog
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import androidx.lifecycle.lifecycleScope
import com.obmenia.barcodereader.BarcodeScanHelper
import com.obmenia.rn.tab.templates.TemplateSettings
import com.obmenia.template.DocSignFragment
import com.obmenia.template.component.TextDialog
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.ErrorInfo
import com.obmenia.waiverforever.app.BaseFragmentActivity
import com.obmenia.waiverforever.bean.CheckEmailRegisteredResponse
import com.obmenia.waiverforever.bean.ResultDoc
import com.obmenia.waiverforever.image.WaiverPictureTaker
import com.obmenia.waiverforever.login.CheckEmailActivity
import com.obmenia.waiverforever.login.LoginOrRegisterActivity
import com.obmenia.waiverforever.utils.Callback2
import com.obmenia.waiverforever.utils.DeviceUtil
import com.obmenia.waiverforever.utils.SharedPrefUtils
import com.obmenia.waiverforever.waivermanager.model.Template
import scanlog.ScanSession
import app.ui.PermissionHelper
import app.ui.ToastUtils
import app.report.EventTracker
import app.log.LogUtil
import app.waiver.core.TemplateManager
import app.waiver.core.WaiverCacheManager
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.api.WaiverApi
import json.JsonData
import app.network.BaseCallback
import app.dialog.ProgressDialogHelper
import app.account.ContentRecord
import app.account.PictureSync
import retrofit2.Call

abstract class BaseSignActivity : BaseFragmentActivity(), DocSignFragment.Listener {

    /**
     * True only while the second right button shows the Clear label; onRightAction reads it to
     * decide whether a tap opens the clear warning.
     */
    private var isClearing = false
    @JvmField
    protected var signFragment: DocSignFragment? = null
    @JvmField
    protected val pictureTaker: WaiverPictureTaker = object : WaiverPictureTaker(this) {
        override fun onPictureReady(image: Bitmap) {
            signFragment!!.setSelectedImage(image)
        }
    }
    protected abstract fun getDoc(): ContentRecord
    @JvmField
    protected val progressHelper = ProgressDialogHelper(this)

    override fun onViewSelected() {
        // The scan starts only after CAMERA is granted; the denial callback here is empty.
        PermissionHelper.requestPermissions(this, {
            startBarcodeScan()
        }, {
        }, getString(R.string.permission_denied_tip_for_dl_scan), Manifest.permission.CAMERA)
    }

    private fun showClearWarning() {
        AlertDialog.Builder(this)
            .setTitle(R.string.warning)
            .setMessage(R.string.tip_for_clear_waiver)
            .setPositiveButton(R.string.clear) { _, _ ->
                EventTracker("feature_usage").put("clear_waiver", "").send()
                // Only the page currently shown is cleared, not the whole document.
                signFragment!!.clearCurrentPage()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()
    }

    /**
     * The refresh icon and its running animation are removed before the text is set, so the Clear
     * label replaces the spinner.
     */
    protected fun markCleared() {
        setRightBtnIcon2(null)
        rightView2.animation = null
        isClearing = true
        setRightBtnText2(getString(R.string.clear))
    }

    protected fun startRefreshAnimation() {
        isClearing = false
        setRightBtnText2(null)
        setRightBtnIcon2(R.drawable.ic_refreshing)
        // Passing false lets each child keep its own interpolator. The icon fades in over 500 ms
        // while it spins about its centre once every 1000 ms, and it keeps spinning until
        // markCleared removes the animation.
        val set = AnimationSet(false)
        val alpha = AlphaAnimation(0f, 1f)
        alpha.duration = 500
        set.addAnimation(alpha)
        val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 1000
        rotate.repeatMode = Animation.RESTART
        rotate.repeatCount = Animation.INFINITE
        set.addAnimation(rotate)
        rightView2.startAnimation(set)
    }

    override fun onRightAction() {
        super.onRightAction()
        // super runs on every tap; the warning appears only while the Clear label is showing.
        if (isClearing) {
            showClearWarning()
        }
    }

    protected fun logSignatureValidity(signComplete: Boolean) {
        // The event is named WaiverSignValid or WaiverSignInvalid, and orientation is the device
        // type and orientation name joined by an underscore.
        EventTracker("WaiverSign" + if (signComplete) "Valid" else "Invalid")
            .put("orientation", DeviceUtil.getDeviceType(this) + "_" + DeviceUtil.getOrientationName(this))
            .send()
    }

    override fun onIncomplete() {
        logSignatureValidity(false)
    }

    override fun onSubmitDocument(docContentJSON: String, timestamp: Long, pictures: List<@JvmSuppressWildcards JsonData>) {
        // Running in lifecycleScope ties the dialogs, the preview and the save to the activity's
        // lifecycle.
        lifecycleScope.launch {
            doSubmitSuccess(docContentJSON, timestamp, pictures)
        }
    }

    /**
     * When true, doSubmit skips all local saving of the doc and its pictures and hands the doc to
     * uploadDoc.
     */
    protected open fun shouldUploadDirectly(): Boolean = false

    private fun startBarcodeScan() {
        // The front-camera choice comes from the scan_with_front_camera preference, which defaults
        // to false.
        ScanSession.prepare()
        BarcodeScanHelper.startScan(this, 2048, SharedPrefUtils.getBoolean(this, "scan_with_front_camera", false), getString(R.string.qr_scan_barcode_tip), 4000)
    }

    override fun setTitle2(s: String?) {
        // The title argument is ignored; the call always starts a camera picture, whose result
        // arrives in pictureTaker.onPictureReady.
        pictureTaker.takeCameraPicture()
    }

    private suspend fun doSubmitSuccess(json: String, timestamp: Long, pictures: List<JsonData>) {
        // When no template matches the doc label, settings stay null, both flags below are false
        // and the submission goes straight to doSubmit.
        val template = TemplateManager.getInstance().findTemplateByDocKey(getDoc().label)
        val settings: TemplateSettings? = if (template != null) {
            TemplateManager.getInstance().loadSettings(template.id)
        } else null


        val shouldPreviewPdf = settings != null && settings.enablePreviewWaiverPdf
        val confirmBeforeSubmit = settings != null && settings.confirmBeforeSubmit
        // Confirmation comes before the preview. Declining either dialog returns without saving;
        // for example, a confirmed submit whose preview fails and whose error dialog is cancelled
        // stores nothing.
        if (confirmBeforeSubmit) {
            val confirmSubmit = awaitSubmitConfirmation()
            if (!confirmSubmit) return
        }
        if (shouldPreviewPdf) {
            val success = previewPdf(json, timestamp, pictures)
            if (!success) {
                val previewErrorSubmitDirectly = awaitPreviewErrorConfirmation()
                if (!previewErrorSubmitDirectly) return
            }
        }
        doSubmit(json, timestamp, pictures)
    }

    /**
     * The dialog cannot be cancelled by touch or back, so the coroutine resumes only through one
     * of its two buttons: true for submit, false for cancel.
     */
    private suspend fun awaitSubmitConfirmation(): Boolean = suspendCancellableCoroutine { cont ->
        TextDialog(this)
            .setTitleRes(R.string.confirm_submission)
            .setMessageRes(R.string.confirm_submission_tip)
            .setPositiveButton(R.string.button_submit) { dialog, _ ->
                dialog.dismiss()
                cont.resume(true)
            }
            .setNegativeTextColor(this@BaseSignActivity.resources.getColor(R.color.text_color_primary))
            .setNegativeButton(R.string.cancel) {
                cont.resume(false)
                false
            }
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .show()
    }

    /**
     * Same pattern as the submit confirmation. True means the user chose to submit even though the
     * preview failed.
     */
    private suspend fun awaitPreviewErrorConfirmation(): Boolean = suspendCancellableCoroutine { cont ->
        TextDialog(this)
            .setTitleRes(R.string.previewing_waiver_error)
            .setMessageRes(R.string.previewing_waiver_submit_directly)
            .setPositiveButton(R.string.button_submit) { dialog, _ ->
                dialog.dismiss()
                cont.resume(true)
            }
            .setNegativeTextColor(this@BaseSignActivity.resources.getColor(R.color.text_color_primary))
            .setNegativeButton(R.string.cancel) {
                cont.resume(false)
                false
            }
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .show()
    }

    private suspend fun doSubmit(json: String, timestamp: Long, pictures: List<JsonData>) {
        // The template and getDoc are looked up again here rather than passed in from
        // doSubmitSuccess.
        val template = TemplateManager.getInstance().findTemplateByDocKey(getDoc().label)
        val doc = ResultDoc(getDoc(), this)
        if (template != null) {
            doc.setTemplateId(template.id)
        }
        doc.setContentJSON(json)
        doc.timestamp = timestamp
        // The direct-upload path returns before pictureCount is set or any PictureSync rows are
        // written.
        if (shouldUploadDirectly()) {
            uploadDoc(doc)
            return
        }
        doc.pictureCount = pictures.size
        // Show progress dialog after 300ms
        val progressJob = lifecycleScope.launch {
            delay(300)
            progressHelper.showProgressCancelable(getString(R.string.please_wait), false)
        }
        withContext(Dispatchers.IO) {
            // The doc is saved first so that doc.rowid can link each picture record to it.
            doc.save()

            for (pictureJson in pictures) {
                val sync = PictureSync(pictureJson, this@BaseSignActivity)
                sync.resultDocRowId = doc.rowid
                sync.isSynced = false
                if (template != null) {
                    sync.setTemplateId(template.id)
                }
                sync.saveToDatabase()
            }
            // only schedule upload if auto upload is on
            if (SharedPrefUtils.getBoolean(this@BaseSignActivity, "auto_upload", true)) {
                WaiverCacheManager.getInstance().scheduleUpload("signed")
            }

            val mediaPlayer = MediaPlayer.create(this@BaseSignActivity, R.raw.mail_sent)

            // MediaPlayer.create returns null when the player cannot be created, so the sound is
            // skipped and a log line is written.
            if (mediaPlayer == null) {
                LogUtil.debugLog("Fail to play mail sent audio, mediaPlayer is null")
            } else {
                // The player releases itself when playback ends, because no reference to it is
                // kept.
                mediaPlayer.setOnCompletionListener { it.release() }
                mediaPlayer.start()
            }
        }
        // Cancel the delayed progress job once the work is done
        progressJob.cancel()
        // dismissProgress runs even when the delayed dialog never appeared.
        progressHelper.dismissProgress()

        onTemplateSubmitted(template)
        // After the subclass is notified, the fragment returns to its first page, ready for the
        // next signing.
        signFragment?.resetToFirstPage()
    }

    private suspend fun previewPdf(
        json: String,
        timestamp: Long,
        pictures: List<JsonData>
    ): Boolean = suspendCancellableCoroutine { cont ->
        PreviewPdfActivity.start(this, getDoc().label, json, object : Callback2<Boolean> {
            override fun onSuccess(result: Boolean?) {
                // A null or false result resolves to false, as does onError, and either leads
                // doSubmitSuccess to the preview-error dialog.
                cont.resume(result == true)
            }

            override fun onError(code: String?, message: String?, t: Throwable?) {
                cont.resume(false)
            }
        })
    }

    private fun uploadDoc(doc: ResultDoc) {
        // This progress dialog stays up until the upload fails or the email check finishes.
        progressHelper.showProgress(getString(R.string.uploading_waiver))
        WaiverCacheManager.getInstance().uploadDoc(doc, object : Callback2<Void?> {
            override fun onError(code: String?, message: String?, t: Throwable?) {
                progressHelper.dismissProgress()
                ToastUtils.showShort(message)
            }

            override fun onSuccess(result: Void?) {
                // This reads the first email, so the doc must carry at least one.
                val email = doc.emails[0]
                WaiverApi.checkEmailRegistered(email, object : BaseCallback<CheckEmailRegisteredResponse>() {
                    // A failed check opens CheckEmailActivity, and a successful one opens
                    // LoginOrRegisterActivity with the registered flag; in both cases onFinished
                    // then dismisses the progress and finishes this activity.
                    override fun onError(call: Call<CheckEmailRegisteredResponse>, error: ErrorInfo) {
                        CheckEmailActivity.start(this@BaseSignActivity, email, true)
                    }

                    override fun onSuccess(call: Call<CheckEmailRegisteredResponse>, response: CheckEmailRegisteredResponse) {
                        LoginOrRegisterActivity.start(this@BaseSignActivity, email, response.registered)
                    }

                    override fun onFinished() {
                        super.onFinished()
                        progressHelper.dismissProgress()
                        finish()
                    }
                })

            }
        })
    }

    protected abstract fun onTemplateSubmitted(template: Template?)

    protected fun setClearing(isClearing: Boolean) {
        // Only the flag changes here; the button's icon, text and animation are left as they are,
        // unlike markCleared and startRefreshAnimation.
        this.isClearing = isClearing
    }

    companion object
}
