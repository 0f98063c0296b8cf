/*
 * Runs the base parser with its field map stripped of several keys: first and middle names,
 * truncation flags, compliance type, revision and hazmat dates, both weights, the temporary, donor
 * and veteran flags, and the full name. Alias keys and the inherited date format are kept.
 */
package app.license.parse

import com.ajohnson.dlparserkotlin.models.FieldKey

class WeightlessFieldParser(data: String) : BaseLicenseParser(data) {
    init {
        fields.remove(FieldKey.FIRST_NAME)
        fields.remove(FieldKey.MIDDLE_NAME)
        fields.remove(FieldKey.LAST_NAME_TRUNCATION)
        fields.remove(FieldKey.FIRST_NAME_TRUNCATION)
        fields.remove(FieldKey.MIDDLE_NAME_TRUNCATION)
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
