package app.lifecycle

import app.log.LogUtil

/**
 * Told by the application when its first activity starts (foreground) and when its last one stops
 * (background).
 */
class AppLifecycleManager {
    var isForeground = false
        private set

    fun onForeground() {
        isForeground = true
        LogUtil.info("AppLifecycleManager", "[onForeground]")
    }

    fun onBackground() {
        isForeground = false
        LogUtil.info("AppLifecycleManager", "[onBackground]")
    }
}
