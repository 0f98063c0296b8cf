/*
 * Shows the upgrade prompt for one UpgradeInfo and, when the user accepts, either hands off to the
 * delegate or downloads, verifies and installs the APK. show() must run first because it sets
 * upgradeInfo, which every button handler reads. Accepting goes through onUpdate to
 * upgradeWithDownload. That launches on a main-thread scope, awaits the delegate's download,
 * checks the MD5 on the IO dispatcher, and lets showResult install the APK or show the error. The
 * dismiss listener clears the shared sIsShowing flag and cancels the scope, so a dismissed
 * instance cannot start another download.
 */
package com.obmenia.appuprade

import android.app.Dialog
import android.content.Context
import android.view.View
import com.obmenia.utils.BusinessException
import com.tencent.mmkv.MMKV
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.utils.ActivityLauncher
import app.ui.AppContext

class AppUpgradeDialog(private val context: Context) {

    companion object {

        /**
         * Shared by all instances. It is set in show() and cleared by the dismiss listener or a
         * failed show, which lets the manager avoid stacking dialogs.
         */
        private var sIsShowing = false

        fun isShowing(): Boolean {
           return sIsShowing
        }
    }

    /**
     * Read from the delegate at construction, so setDelegate must have been called before any
     * dialog is built.
     */
    private val dialog = AppUpgradeManager.appUpgradeDelegate.dialog

    private lateinit var upgradeInfo: UpgradeInfo

    private val scope: CoroutineScope = MainScope()

    /**
     * Verification and install both use cacheDir/share/upgrade.apk. The directory is created on
     * demand.
     */
    private fun getUpgradeFile(): File {
        val file = File(
            AppContext.getApplication().cacheDir, "share"
        )
        if (!file.exists()) {
            file.mkdirs()
        }
        return File(file, "upgrade.apk")
    }

    private fun verifyUpgradeFile(): Boolean {
        val expected = upgradeInfo.md5
        // With no expected checksum the file is accepted without hashing, even if it does not
        // exist.
        if (expected.isNullOrEmpty()) {
            return true
        }
        val file = getUpgradeFile()
        if (!file.exists()) {
            return false
        }
        val digest = MessageDigest.getInstance("MD5")
        // Streams the file in 8 KB chunks, so a large APK is hashed without loading it whole into
        // memory.
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each digest byte becomes two lowercase hex digits, e.g. 0x0A becomes "0a". The resulting
        // 32-character string is compared case-insensitively with the expected value.
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        if (!actual.equals(expected, ignoreCase = true)) {
            // A mismatched file is removed, so a retry downloads afresh rather than reusing the
            // bad copy.
            file.delete()
            return false
        }
        return true
    }

    /**
     * On failure the buttons reappear so the user can retry. errorInfo is null when only the
     * checksum failed, which leaves the error text empty.
     */
    private fun showResult(success: Boolean, errorInfo: BusinessException?) {
        if (success) {
            dialog.dismiss()
            installApk()
        } else {
            dialog.buttonPanel.visibility = View.VISIBLE
            val errorView = dialog.errorView
            if (errorView != null) {
                errorView.visibility = View.VISIBLE
                errorView.text = errorInfo?.errorMsg
                errorView.setTextColor(context.resources.getColor(R.color.upgrade_error_text))
            }

        }
    }

    /**
     * Puts the dialog into download mode. Progress goes to zero, and the error view becomes an
     * empty status line in the progress colour. The buttons are hidden but still take up space,
     * because they are INVISIBLE rather than GONE.
     */
    private fun resetDownloadUi() {
        val downloadLayout = dialog.downloadLayout
        if (downloadLayout != null) {
            downloadLayout.visibility = View.VISIBLE
        }
        val errorView = dialog.errorView
        if (errorView != null) {
            errorView.visibility = View.VISIBLE
            errorView.text = null
            errorView.setTextColor(context.resources.getColor(R.color.upgrade_progress_text))
        }
        val progressBar = dialog.progressBar
        if (progressBar != null) {
            progressBar.progress = 0
        }
        dialog.buttonPanel.visibility = View.INVISIBLE
    }

    private fun onCancel() {
        dialog.dismiss()
        // Records version and time so that onResponse suppresses the prompt for this version
        // within tipIntervalMillis.
        AppUpgradeManager.recordTipShown(upgradeInfo)
    }

    private fun onUpdate() {
        val delegate = AppUpgradeManager.appUpgradeDelegate
        val needDownload = delegate.needDownload(upgradeInfo)
        // A forced update keeps the dialog open, and so does a download, which needs the dialog to
        // show progress.
        if (!upgradeInfo.isForceUpdate && !needDownload) {
            dialog.dismiss()
        }
        if (needDownload) {
            upgradeWithDownload()
        } else {
            delegate.skipUpgrade()
        }
    }

    private fun upgradeWithDownload() {
        // Cancels an earlier download still running in this scope, so a retry after an error never
        // runs two downloads at once.
        scope.coroutineContext.cancelChildren()
        val mmkv = MMKV.defaultMMKV()
        val lastMd5 = mmkv.decodeString("upgrade_file_md5")
        val upgradeFile = getUpgradeFile()
        if (upgradeFile.exists()) {
            // A cached APK is kept only when its stored MD5 equals the current one. When both are
            // null the file is also kept.
            if (upgradeInfo.md5 != lastMd5) {
                upgradeFile.delete()
            }
        }
        scope.launch {
            resetDownloadUi()
            val mmkv = MMKV.defaultMMKV()
            // Stored before downloading, so the next attempt can tell whether a leftover file
            // belongs to this release.
            mmkv.encode("upgrade_file_md5", upgradeInfo.md5)
            try {
                val delegate = AppUpgradeManager.appUpgradeDelegate
                delegate.download(upgradeInfo, UpgradeDownloadListener(this@AppUpgradeDialog))
                // Hashing reads the file on the IO dispatcher. showResult then runs back on the
                // main scope.
                val verified = withContext(Dispatchers.IO) { verifyUpgradeFile() }
                showResult(verified, null)
            } catch (e: BusinessException) {
                // Only BusinessException is caught here. Other exceptions from download escape the
                // coroutine, and the buttons stay hidden.
                showResult(false, e)
            }
        }
    }

    init {
        dialog.setTitle(context.resources.getString(R.string.app_upgrade_title))
        dialog.setPositiveButton(context.resources.getString(R.string.app_upgrade_now)) { _: Dialog, _: Int -> onUpdate() }
        dialog.setNegativeButton(context.resources.getString(R.string.upgrade_tip_button_cancel)) { _: Dialog, _: Int -> onCancel() }
        // Any way of dismissing clears the shared flag and cancels the scope, which stops an
        // in-flight download coroutine.
        dialog.dialog.setOnDismissListener {
            sIsShowing = false
            scope.cancel()
        }
    }

    fun show(upgradeInfo: UpgradeInfo) {
        this.upgradeInfo = upgradeInfo
        dialog.setContent(upgradeInfo.content)
        if (upgradeInfo.isForceUpdate) {
            // A forced update removes the cancel button, leaving only the upgrade action.
            dialog.setNegativeButton(null, null)
        }
        sIsShowing = true
        // If showing throws, the flag is reset so that later checks can still open a dialog.
        try {
            dialog.show()
        } catch (e: Exception) {
            sIsShowing = false
            e.printStackTrace()
        }
    }

    private fun installApk() {
        ActivityLauncher.install(AppContext.getApplication(), getUpgradeFile().absolutePath)
    }
}
