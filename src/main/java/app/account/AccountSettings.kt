/*
 * Stores the account's marketplace setting and white-label flag; "auto" is resolved against the
 * device locale.
 */
package app.account

import com.obmenia.waiverforever.utils.KeepField
import java.util.Locale

@KeepField
data class AccountSettings(val marketplace: String = "auto", val whiteLabelEnabled: Boolean = false) {
    // "auto" resolves to "china" when the device language is Chinese.
    fun resolveMarketplace(): String {
        if (marketplace == "auto" && Locale.getDefault().language == Locale.CHINESE.language) {
            return "china"
        }
        return marketplace
    }

    /**
     * Checks the stored value, so "auto" is never China here, even on a Chinese device.
     */
    fun isNotChina(): Boolean = marketplace != "china"

    fun isChina(): Boolean = marketplace == "china"
}
