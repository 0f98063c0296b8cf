package app.login.model

import com.obmenia.waiverforever.bean.login.MfaType

/**
 * The second-factor challenge the backend sends with VERIFY_CODE_SENT: the method the code went
 * by, where it went (credential, e.g. a masked address) and the other methods the user may pick.
 */
data class MfaChallenge(
    val mfaType: MfaType,
    val credential: String? = null,
    val otherMfaTypes: List<MfaType>? = null,
) {
    val type: MfaType
        get() = mfaType
}
