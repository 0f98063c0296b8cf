package billing

import com.obmenia.iap.google.GoogleIapStrategy
import strategy.IapStrategy

/**
 * Tells the app whether the user owns a store purchase not yet exchanged for bonus sheets.
 */
class BillingManager {
    companion object {
        val bus = OwnedPurchaseBus(GoogleIapStrategy)
    }

    /**
     * Each observer gets one answer, from the store's purchases; without Google Play there is no
     * store to ask and no answer.
     */
    class OwnedPurchaseBus(private val strategy: IapStrategy) {
        fun observe(observer: (Boolean) -> Unit) {
            if (strategy.isPlayStoreInstalled()) {
                strategy.checkHasPurchases(observer)
            }
        }
    }
}
