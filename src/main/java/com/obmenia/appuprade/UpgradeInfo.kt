/*
 * Describes one upgrade offer. A null md5, the default, skips the checksum check after download.
 */
package com.obmenia.appuprade

interface UpgradeInfo {

    val isForceUpdate: Boolean

    val content: String?

    val version: String

    val isNewerVersion: Boolean

    val md5: String?
        get() = null
}
