package bonus

import com.obmenia.waiverforever.login.LoginManager
import user.CurrentUser

/**
 * Whether bonus sheets can be bought now: as on the account-usage screen, only when signed in and
 * not on a subscription.
 */
class BonusSheetsManager private constructor() {

    fun isAvailable(): Boolean {
        return LoginManager.instance.isLoggedIn() && !CurrentUser.getInstance().isSubscribed
    }

    companion object {
        private val instance = BonusSheetsManager()

        fun getInstance(): BonusSheetsManager = instance
    }
}
