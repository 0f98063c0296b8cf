package app.device

import com.obmenia.waiverforever.utils.KeepField

/**
 * The device token the backend issues when a device signs in.
 */
@KeepField
data class AddDeviceResponse(val token: String)
