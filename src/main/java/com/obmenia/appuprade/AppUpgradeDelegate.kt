/*
 * Supplies the upgrade source and policy: the offer, the check and prompt intervals, and the
 * dialog view. needDownload defaults to false, which sends acceptance to skipUpgrade; returning
 * true requires overriding download, whose default throws.
 */
package com.obmenia.appuprade

import com.obmenia.utils.BusinessException
import ui.DownloadListener

interface AppUpgradeDelegate {

    val tipIntervalMillis: Long

    val dialog: UpgradeDialogView

    val checkIntervalMillis: Long

    fun needDownload(upgradeInfo: UpgradeInfo): Boolean {
        return false
    }

    @Throws(BusinessException::class)
    suspend fun download(upgradeInfo: UpgradeInfo, listener: DownloadListener) {
        throw NotImplementedError("method 'needDownload' returns true, but did not implement method 'download'")
    }

    fun skipUpgrade()

    @Throws(BusinessException::class)
    suspend fun fetchUpgradeInfo(): UpgradeInfo?
}
