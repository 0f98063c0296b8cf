/*
 * Selects which login strategy LoginWorker creates for an attempt.
 */
package com.obmenia.waiverforever.login.core

enum class SignInMode {
    EMAIL_PASSWORD,
    SSO,
    TOKEN
}
