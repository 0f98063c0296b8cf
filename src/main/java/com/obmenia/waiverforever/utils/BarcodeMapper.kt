/*
 * Turns a barcode scan result into a ScannedData record. It opens a scan session and rejects
 * unsuccessful or non-matching scans. It then parses the raw data as a license, copies its fields
 * with nulls replaced by empty strings, and records the outcome in the session. On any rejection
 * or parse failure it shows a short invalid-barcode toast and returns null.
 */
package com.obmenia.waiverforever.utils

import android.text.TextUtils
import com.obmenia.barcodereader.model.ScanResult
import com.obmenia.waiverforever.R
import crash.CrashLogger
import app.document.ScannedData
import app.license.License
import app.license.parse.BaseLicenseParser
import scanlog.ScanSession
import app.ui.ToastUtils
import java.util.Calendar

object BarcodeMapper {
    @JvmStatic
    fun convert(scanResult: ScanResult): ScannedData? {
        // The session is started before any check, so every reject or record call below belongs to
        // it.
        ScanSession.start()

        val isValidQr = when {
            !scanResult.success -> {
                ScanSession.reject("rawData is empty")
                false
            }
            // PDF417 barcode format
            scanResult.type != 2048 -> {
                ScanSession.reject("type not matched")
                false
            }
            else -> true
        }

        if (!isValidQr) {
            ToastUtils.showShort(R.string.invalid_bar_code)

            return null
        }

        // A parse failure is reported to the crash logger and recorded with its message and the
        // raw data, but with no ScannedData, before null is returned.
        val license = try {
            BaseLicenseParser(scanResult.rawData).parse()
        } catch (e: Exception) {
            ToastUtils.showShort(R.string.invalid_bar_code)

            CrashLogger.report(e)

            ScanSession.record(null, e.localizedMessage, scanResult.rawData)

            return null
        }

        val scannedData = ScannedData().apply {
            version = license.version.toString()

            // When there is no expiration date, expirationDate keeps its default.
            license.expirationDate?.let {
                expirationDate = it.time
            }

            firstName = license.firstName.nullToEmpty()
            middleName = joinFilteredValues(license).nullToEmpty()
            lastName = license.lastName.nullToEmpty()
            licenseNumber = license.licenseNumber.nullToEmpty()

            license.birthdate?.let { date ->
                val calendar = Calendar.getInstance().apply { timeInMillis = date.time }

                birthDay = "${calendar[Calendar.DAY_OF_MONTH]}"
                // Calendar months are zero-based, so January (0) becomes "1". Values are not
                // zero-padded, so 5 March gives day "5" and month "3".
                birthMonth = "${calendar[Calendar.MONTH] + 1}"
                birthYear = "${calendar[Calendar.YEAR]}"
            }

            city = license.city.nullToEmpty()
            state = license.state.nullToEmpty()
            addressLine1 = license.streetAddress.nullToEmpty()
            addressLine2 = license.streetAddressTwo.nullToEmpty()
            zipcode = license.postalCode.nullToEmpty()
        }

        ScanSession.record(scannedData, null, scanResult.rawData)

        return scannedData
    }

    /**
     * Drops middle names that are empty or equal to "none" ignoring case, then joins the rest with
     * commas, so ["Ann", "NONE", "", "Lee"] gives "Ann,Lee".
     */
    private fun joinFilteredValues(license: License): String {
        val filteredNames = mutableListOf<String>().apply {
            addAll(license.middleNames)
            removeAll { TextUtils.isEmpty(it) or it.equals("none", true) }
        }

        return Joiner.on(",").joinIterable(filteredNames)
    }

    private fun String?.nullToEmpty(): String = this ?: ""
}
