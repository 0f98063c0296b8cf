package app.plugin

import android.app.Application
import com.bugfender.sdk.Bugfender
import com.obmenia.waiverforever.R

/**
 * Starts the third-party SDKs that need the application: the remote log (Bugfender), which
 * BugfenderLogger writes to, when the build carries its app key. Without a key its calls do
 * nothing.
 */
object PluginLoader {
    @JvmStatic
    fun init(application: Application) {
        val key = application.getString(R.string.bugfender_app_key)
        if (key.isNotEmpty()) {
            Bugfender.init(application, key, false)
        }
    }
}
