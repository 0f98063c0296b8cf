package feature

import user.CurrentUser

/**
 * The features the signed-in account has.
 */
class FeatureConfig private constructor() {

    /** ID (driver license) scanning in the kiosk. */
    fun isScanIdEnabled(): Boolean = CurrentUser.getInstance().isScanSupported()

    companion object {
        private val instance = FeatureConfig()

        fun getInstance(): FeatureConfig = instance
    }
}
