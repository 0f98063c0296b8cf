/*
 * Runs upgrade checks no more than once per checkIntervalMillis unless bypassed, and decides
 * whether a result warrants a dialog. setDelegate must be called before checkUpdateIfNeeded or any
 * dialog, since both read appUpgradeDelegate. A check fetches UpgradeInfo on a main-thread
 * coroutine and stores it in pendingUpgradeInfo when it is newer. It then shows AppUpgradeDialog
 * on the remembered activity if that activity is alive and the per-version tip interval has
 * passed. The checking flag prevents overlapping fetches.
 */
package com.obmenia.appuprade

import android.app.Activity
import com.obmenia.utils.BusinessException
import com.obmenia.utils.postEvent
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.log.LogUtil
import com.obmenia.waiverforever.R
import app.ui.ToastUtils

object AppUpgradeManager {

    /**
     * Wall-clock start of the last check. Zero means the next automatic check is not throttled.
     */
    private var lastCheckTime = 0L

    /**
     * Weak so a running check does not keep the activity alive. onResponse skips the dialog if the
     * activity is gone or destroyed.
     */
    private var activityRef: WeakReference<Activity?>? = null

    private var checking: Boolean = false

    lateinit var appUpgradeDelegate: AppUpgradeDelegate
        private set

    var pendingUpgradeInfo: UpgradeInfo? = null
        private set

    fun checkUpdateIfNeeded(activity: Activity, dialogShowInterval: Boolean,
                            manual: Boolean) {
        // Fails fast when no delegate has been set yet
        appUpgradeDelegate
        if (checking) {
            return
        }
        // dialogShowInterval true bypasses throttling, and otherwise only manual checks do.
        // Example: with a one-hour interval, an automatic call 20 minutes after the last returns
        // here. Because of abs(), a clock set back 20 minutes also throttles.
        if (!dialogShowInterval) {
            if (!manual && Math.abs(System.currentTimeMillis() - lastCheckTime) < appUpgradeDelegate.checkIntervalMillis) {
                return
            }
        }
        checking = true
        lastCheckTime = System.currentTimeMillis()
        activityRef = WeakReference(activity)
        LogUtil.debug("AppUpgradeManager", "[checkUpdateIfNeeded] start")
        // A new, never-cancelled scope per check lets the fetch outlive the activity while the
        // result still lands on the main thread.
        val scope: CoroutineScope = MainScope()
        scope.launch {
            try {
                val upgradeInfo = appUpgradeDelegate.fetchUpgradeInfo()
                onResponse(upgradeInfo, manual)
                // Posted after every fetch that does not throw, whether or not a dialog appeared.
                postEvent(UpgradeConstants())
            } catch (e: BusinessException) {
                // Clearing the time lets the very next automatic call retry instead of waiting out
                // the interval.
                lastCheckTime = 0
                LogUtil.errorFormat("AppUpgradeManager",
                    "[checkUpdateIfNeeded] error, code: %s, msg: %s",
                    e.errorCode,
                    e.errorMsg
                )
            } finally {
                // Runs on success, error and cancellation, so one failed fetch cannot block future
                // checks.
                checking = false
            }
        }
    }

    private fun onResponse(upgradeInfo: UpgradeInfo?, manual: Boolean) {
        if (upgradeInfo == null) {
            pendingUpgradeInfo = null
            LogUtil.debug("AppUpgradeManager", "[onResponse] ignore, upgradeInfo is null")
            return
        }
        // A version that is not newer clears pendingUpgradeInfo. A manual check also shows a short
        // toast.
        if (!upgradeInfo.isNewerVersion) {
            pendingUpgradeInfo = null
            if (manual) {
                ToastUtils.showShort(R.string.upgrade_tip_exists_new_version)
            }
            LogUtil.debug("AppUpgradeManager", "[onResponse] ignore, version code not low")
            return
        }
        pendingUpgradeInfo = upgradeInfo
        val activity = activityRef?.get()
        if (activity != null && !activity.isDestroyed) {
            // Forced and manual results always show. Others are suppressed when the same version
            // was cancelled within tipIntervalMillis, e.g. cancelled 10 minutes ago with a one-day
            // interval.
            if (!upgradeInfo.isForceUpdate && !manual) {
                val lastShowTime = MMKV.defaultMMKV().decodeLong(
                    "last_show_upgrade_tip_time",
                    0L
                )
                val lastShowVersion = MMKV.defaultMMKV().decodeString(
                    "last_show_upgrade_tip_version",
                    null
                )
                if (lastShowVersion == upgradeInfo.version && Math.abs(
                        System.currentTimeMillis() - lastShowTime
                    ) < appUpgradeDelegate.tipIntervalMillis
                ) {
                    LogUtil.debug(
                        "AppUpgradeManager",
                        "[onResponse] ignore, in show interval"
                    )
                    return
                }
            }
            LogUtil.debug("AppUpgradeManager", "[onResponse] show dialog")
            // Avoids a second dialog when one is already on screen. pendingUpgradeInfo stays set
            // either way.
            if (!AppUpgradeDialog.isShowing()) {
                AppUpgradeDialog(activity).show(upgradeInfo)
            }
        }
    }

    /**
     * Called from the dialog's cancel action. onResponse reads both keys for its interval check.
     */
    fun recordTipShown(upgradeInfo: UpgradeInfo) {
        MMKV.defaultMMKV().encode("last_show_upgrade_tip_version", upgradeInfo.version)
        MMKV.defaultMMKV().encode("last_show_upgrade_tip_time", System.currentTimeMillis())
    }

    fun setDelegate(delegate: AppUpgradeDelegate) {
        appUpgradeDelegate = delegate
    }
}
