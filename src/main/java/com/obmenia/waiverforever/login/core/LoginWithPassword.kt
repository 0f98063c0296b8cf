/*
 * Logs in with a password by registering this device with the server. It sends the username,
 * account id, MD5 of the password, the verification type and code, and the device id, Bluetooth
 * name and model. It then passes the returned token to LoginStrategyCC, which loads the settings
 * and user for the final LoginResult.
 */
package com.obmenia.waiverforever.login.core

import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.utils.DeviceIdUtil
import com.obmenia.waiverforever.utils.DeviceUtil
import com.obmenia.waiverforever.utils.Md5Util
import model.LoginResult

class LoginWithPassword : ILoginStrategy {

    override suspend fun login(params: LoginParams): LoginResult {
        val res = apiService().addDevice(
            params.username,
            params.accountId,
            Md5Util.md5(params.password),
            params.verifyType,
            params.verifyCode,
            DeviceIdUtil.getDeviceId(),
            DeviceUtil.getBluetoothName(),
            DeviceUtil.getDeviceModel()
        ).callWithRetry()!!
        val token = res.token
        return fetchLoginResult(token)
    }

    override suspend fun fetchLoginResult(token: String): LoginResult {
        return LoginStrategyCC.fetchLoginResult(this, token)
    }
}
