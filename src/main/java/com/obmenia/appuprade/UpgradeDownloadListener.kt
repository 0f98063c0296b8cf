/*
 * Implements DownloadListener for an upgrade download, holding the AppUpgradeDialog it was created
 * for.
 */
package com.obmenia.appuprade

import ui.DownloadListener

class UpgradeDownloadListener(private val dialog: AppUpgradeDialog): DownloadListener
