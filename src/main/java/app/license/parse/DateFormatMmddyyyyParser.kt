/*
 * Sets up a license parser that reads dates as month, day, year. It also strips name, alias,
 * truncation, weight, flag, revision and full-name keys from the inherited field map. Each removed
 * key is simply absent from that map, so no element code can be found for it.
 */
package app.license.parse

import com.ajohnson.dlparserkotlin.models.FieldKey

class DateFormatMmddyyyyParser(data: String) : BaseLicenseParser(data) {
    /**
     * A value such as "01312020" reads as January 31, 2020 under this pattern.
     */
    override val defaultDateFormat = "MMddyyyy"

    /**
     * This runs after the base constructor has filled fields, so the removals act on the inherited
     * map.
     */
    init {
        fields.remove(FieldKey.FIRST_NAME)
        fields.remove(FieldKey.MIDDLE_NAME)
        fields.remove(FieldKey.LAST_NAME_TRUNCATION)
        fields.remove(FieldKey.FIRST_NAME_TRUNCATION)
        fields.remove(FieldKey.MIDDLE_NAME_TRUNCATION)
        fields.remove(FieldKey.LAST_NAME_ALIAS)
        fields.remove(FieldKey.GIVEN_NAME_ALIAS)
        fields.remove(FieldKey.SUFFIX_ALIAS)
        fields.remove(FieldKey.COMPLIANCE_TYPE)
        fields.remove(FieldKey.REVISION_DATE)
        fields.remove(FieldKey.HAZMAT_EXPIRATION_DATE)
        fields.remove(FieldKey.WEIGHT_POUNDS)
        fields.remove(FieldKey.WEIGHT_KILOGRAMS)
        fields.remove(FieldKey.IS_TEMPORARY_DOCUMENT)
        fields.remove(FieldKey.IS_ORGAN_DONOR)
        fields.remove(FieldKey.IS_VETERAN)
        fields.remove(FieldKey.DRIVER_LICENSE_NAME)
    }
}
