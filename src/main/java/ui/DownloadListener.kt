package ui

/**
 * Hears about the download of an upgrade package. No download reports through it yet: the app's
 * upgrade opens the store instead (AppUpgradeDelegate.needDownload is false).
 */
interface DownloadListener
