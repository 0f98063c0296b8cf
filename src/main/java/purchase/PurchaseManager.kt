package purchase

import bonus.BonusSheetsManager

/**
 * Whether the user may buy bonus sheets in the app: the same rule as the app's other ways into
 * the bonus-sheet store (signed in, not on a subscription).
 */
class PurchaseManager private constructor() {

    fun isPremium(): Boolean = BonusSheetsManager.getInstance().isAvailable()

    companion object {
        private val instance = PurchaseManager()

        fun getInstance(): PurchaseManager = instance
    }
}
