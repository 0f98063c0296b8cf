package model

import json.JsonData

/**
 * What a sign-in yields: the device token, and the account settings and the user as the backend
 * sent them (JSON texts of getSettings and getUser). The ids are read from the user.
 */
class LoginResult(val token: String, val settings: String, val user: String) {
    val accountId: String?
        get() = JsonData(user).optString("account", null)

    val userId: String?
        get() = JsonData(user).optString("id", null)
}
