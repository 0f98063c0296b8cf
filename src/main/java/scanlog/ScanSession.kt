package scanlog

import android.os.SystemClock
import app.document.ScannedData
import app.log.LogUtil

/**
 * The log of licence scans: when the scanner opened, when its result came back, and what came of
 * it. The scanned values themselves are not logged.
 */
object ScanSession {
    private const val TAG = "ScanSession"
    private var openedAt = 0L

    fun prepare() {
        openedAt = SystemClock.elapsedRealtime()
        LogUtil.debug(TAG, "[prepare] scanner opened")
    }

    fun start() {
        LogUtil.debugFormat(TAG, "[start] result after %d ms", SystemClock.elapsedRealtime() - openedAt)
    }

    fun reject(reason: String) {
        LogUtil.warn(TAG, "[reject] %s", reason)
    }

    fun record(data: ScannedData?, error: String?, rawData: String?) {
        if (data == null) {
            LogUtil.warn(TAG, "[record] not parsed: %s, %d characters", error, rawData?.length ?: 0)
        } else {
            LogUtil.debugFormat(TAG, "[record] parsed, version %s", data.version)
        }
    }
}
