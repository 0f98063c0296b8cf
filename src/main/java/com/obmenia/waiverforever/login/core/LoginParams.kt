/*
 * Holds the inputs for one login attempt. The activity is marked transient so it is skipped when
 * serialized, and unset fields default to email/password sign-in with no credentials.
 */
package com.obmenia.waiverforever.login.core

import androidx.fragment.app.FragmentActivity
import com.obmenia.waiverforever.utils.KeepField

@KeepField
data class LoginParams(
    @Transient val activity: FragmentActivity,
    val signInMode: SignInMode = SignInMode.EMAIL_PASSWORD,
    val token: String? = null,
    var username: String? = null,
    val password: String? = null,
    val accountId: String? = null,
    val verifyType: String? = null,
    val verifyCode: String? = null,
)
