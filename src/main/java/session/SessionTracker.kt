package session

import com.bugfender.sdk.Bugfender

/**
 * Tags the remote log session (Bugfender) with the signed-in device's token, so its logs can be
 * found by account.
 */
object SessionTracker {
    fun setToken(token: String?) {
        Bugfender.setDeviceString("token", token)
    }
}
