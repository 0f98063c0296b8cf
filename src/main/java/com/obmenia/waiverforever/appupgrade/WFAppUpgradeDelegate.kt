/*
 * Connects the app to a shared upgrade mechanism by supplying timing intervals, the server call
 * for the latest release, a dialog wrapper and the action run by skipUpgrade. fetchUpgradeInfo
 * sends the fixed version "3.56.4" with platform and channel, then wraps the server's nested
 * "version" map in WFUpgradeInfo, which reports whether a newer or forced update exists.
 * UpgradeDialog adapts an ActionDialog built on the topmost activity to the UpgradeDialogView
 * contract and offers no error, download or progress views.
 */
package com.obmenia.waiverforever.appupgrade

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.obmenia.waiverforever.utils.ActivityLauncher
import app.ui.AppContext
import com.obmenia.appuprade.AppUpgradeDelegate
import com.obmenia.appuprade.UpgradeDialogView
import com.obmenia.appuprade.UpgradeInfo
import com.obmenia.template.component.ActionDialog
import com.obmenia.utils.BusinessException
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.utils.ActivityStack
import com.obmenia.waiverforever.utils.KeepField
import com.obmenia.waiverforever.utils.PackageUtil
import com.obmenia.waiverforever.utils.VersionComparator

class WFAppUpgradeDelegate : AppUpgradeDelegate {

    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms.
     */
    override val checkIntervalMillis: Long
        get() = 60 * 60 * 1000

    /**
     * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in Int before
     * widening to Long.
     */
    override val tipIntervalMillis: Long
        get() = 7 * 24 * 60 * 60 * 1000

    /**
     * Each read builds a new dialog tied to whichever activity is on top at that moment.
     */
    override val dialog: UpgradeDialogView
        get() = UpgradeDialog()

    override suspend fun fetchUpgradeInfo(): UpgradeInfo? {
        return try {
            // The version sent here must match the one compared in WFUpgradeInfo.isNewerVersion.
            val result = apiService().getAppVersion(mapOf("version" to "3.56.4", "platform" to "android", "chn" to PackageUtil.getChannel())).callWithRetry()
            // The upgrade details are nested under the "version" key
            WFUpgradeInfo(result?.get("version") as? Map<String, Any>)
        } catch (e: BusinessException) {
            // Only BusinessException becomes a null result; any other exception reaches the
            // caller.
            e.printStackTrace()
            null
        }
    }

    override fun skipUpgrade() {
        // Opens the market page for this app's own package name.
        ActivityLauncher.openAppMarket(AppContext.getApplication(), AppContext.getApplication().packageName)
    }

    /**
     * Returns null for errorView, downloadLayout and progressBar, so no in-dialog download
     * progress is offered.
     */
    private class UpgradeDialog : UpgradeDialogView {
        private val dialogImpl = CustomDialog(ActivityStack.topActivity)
        override fun show() {
            // The user cannot dismiss it with back or an outside tap; only the buttons close it.
            dialogImpl.setCancelable(false)
            dialogImpl.show()
        }

        override val dialog: Dialog get() {
            return dialogImpl.dialog
        }

        override val errorView: TextView? get() {
            return null
        }

        override fun setTitle(text: String) {
            dialogImpl.setTitle(text)
        }

        override val buttonPanel: View get() {
            return dialogImpl.buttonLayout
        }

        override fun dismiss() {
            dialogImpl.dismiss()
        }

        override val downloadLayout: ViewGroup? get() {
            return null
        }

        override val progressBar: ProgressBar? get() {
            return null
        }

        override fun setContent(content: String?) {
            dialogImpl.setMessage(content)
        }

        override fun setPositiveButton(text: String, listener: ((Dialog, Int) -> Unit)?) {
            // The wrapped dialog, not the callback's own first argument, is passed on to the
            // listener.
            dialogImpl.setPositiveButton(text) { di, i ->
                listener?.invoke(dialogImpl.dialog, i)
            }
        }

        override fun setNegativeButton(text: String?, listener: ((Dialog, Int) -> Unit)?) {
            dialogImpl.setNegativeButton(text) { di, i ->
                listener?.invoke(dialogImpl.dialog, i)
            }
        }

        private class CustomDialog(activity: Activity?) : ActionDialog(activity) {
            override fun getLayoutResId(): Int {
                return R.layout.custom_dialog_v3
            }
        }
    }

    @KeepField
    data class WFUpgradeInfo(private val values: Map<String, Any>?) : UpgradeInfo {
        override val content: String get() {
            // toString on a missing key yields "null", not an empty string.
            return values?.get("release_note").toString()
        }

        override val version: String get() {
            return values?.get("version").toString()
        }

        override val isNewerVersion: Boolean get() {
            // True when the comparator ranks "3.56.4" below the server version, e.g. a server
            // "3.57.0" gives a negative result.
            return VersionComparator.compareVersions("3.56.4", version) < 0
        }

        override val isForceUpdate: Boolean get() {
            // Case-insensitive, so "TRUE" or a boolean true both count; a missing key gives "null"
            // and thus false.
            return "true".equals(values?.get("force_update").toString(), true)
        }
    }
}
