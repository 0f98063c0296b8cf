package app.ui

import android.util.Log
import app.logging.LogAppender
import com.bugfender.sdk.a_2

class BugfenderLogger : LogAppender() {
    override fun log(priority: Int, tag: String?, message: String?) {
        // INFO and WARN share one call and ERROR another. All other priorities are dropped.
        when (priority) {
            Log.INFO, Log.WARN -> a_2.a(tag, message)
            Log.ERROR -> a_2.b(tag, message)
        }
    }

    /**
     * Only ERROR and INFO pass.
     */
    override fun isLoggable(tag: String?, priority: Int): Boolean =
            priority == Log.ERROR || priority == Log.INFO
}
