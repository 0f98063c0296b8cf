/*
 * Forwards log calls to Bugfender. Info and warn are sent as debug entries, errors as error
 * entries, and every other priority is dropped.
 */
package app.ui

import android.util.Log
import app.log.appender.LogAppender
import com.bugfender.sdk.Bugfender

class BugfenderLogger : LogAppender() {
    override fun log(priority: Int, tag: String?, message: String?) {
        when (priority) {
            Log.INFO, Log.WARN -> Bugfender.d(tag, message)
            Log.ERROR -> Bugfender.e(tag, message)
        }
    }

    /**
     * Warn is not accepted here, even though log handles it.
     */
    override fun isLoggable(tag: String?, priority: Int): Boolean =
            priority == Log.ERROR || priority == Log.INFO
}
