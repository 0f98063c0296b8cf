/*
 * Maps a marketplace name to a display locale; "auto", null and unknown names fall back to the
 * device default.
 */
package app.account

import java.util.Locale

object LocaleResolver {
    fun localeFor(marketplace: String?): Locale {
        return when(marketplace) {
            "china" -> Locale.SIMPLIFIED_CHINESE
            "global" -> Locale.ENGLISH
            else -> Locale.getDefault()
        }
    }

    fun getMarketplaces(): List<String> {
        return listOf("auto", "global", "china")
    }
}
