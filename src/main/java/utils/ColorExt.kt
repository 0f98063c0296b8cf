package utils

import android.graphics.Color

/**
 * Parses a colour such as "#1E88E5" or "#801E88E5". An empty or unreadable text gives
 * defaultColor when useDefault is set, and null otherwise.
 */
fun String?.convertColor(defaultColor: Int, useDefault: Boolean): Int? {
    if (!isNullOrEmpty()) {
        try {
            return Color.parseColor(this)
        } catch (e: IllegalArgumentException) {
            // falls through to the default
        }
    }
    return if (useDefault) defaultColor else null
}
