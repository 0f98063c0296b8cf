/*
 * Runs the base parser without the veteran flag, federal vehicle code, full license name and given
 * name keys in its field map.
 */
package app.license.parse

import com.ajohnson.dlparserkotlin.models.FieldKey

class MinimalVeteranFieldParser(data: String) : BaseLicenseParser(data) {
    init {
        fields.remove(FieldKey.IS_VETERAN)
        fields.remove(FieldKey.FEDERAL_VEHICLE_CODE)
        fields.remove(FieldKey.DRIVER_LICENSE_NAME)
        fields.remove(FieldKey.GIVEN_NAME)
    }
}
