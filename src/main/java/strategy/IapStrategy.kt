package strategy

/**
 * An in-app store the bonus sheets can be bought in.
 */
interface IapStrategy {
    fun isPlayStoreInstalled(): Boolean

    /**
     * Calls block with whether the user owns a purchase not yet consumed.
     */
    fun checkHasPurchases(block: (Boolean) -> Unit)
}
