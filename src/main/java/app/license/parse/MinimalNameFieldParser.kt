/*
 * Runs the base parser without the federal vehicle code, full license name and given name keys in
 * its field map.
 */
package app.license.parse

import com.ajohnson.dlparserkotlin.models.FieldKey

class MinimalNameFieldParser(data: String) : BaseLicenseParser(data) {
    init {
        fields.remove(FieldKey.FEDERAL_VEHICLE_CODE)
        fields.remove(FieldKey.DRIVER_LICENSE_NAME)
        fields.remove(FieldKey.GIVEN_NAME)
    }
}
