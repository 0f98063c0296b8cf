/*
 * Adjusts the inherited field map to a fixed set of element codes and dates written as year,
 * month, day. It also derives name parts and height when the dedicated fields are absent. Each
 * getter tries the most specific field first, then splits the given name or the full license name.
 * The full name is taken as last name first: getLastName takes its first piece, getFirstName its
 * last piece, and getMiddleNames whatever lies between. A missing field makes parseString return
 * null, which moves the getter on to the next fallback.
 */
package app.license.parse

import app.units.UnitConverter
import com.ajohnson.dlparserkotlin.models.FieldKey

class DefaultLicenseParser(data: String) : BaseLicenseParser(data) {
    /**
     * This splits on a single space or comma, so ", " between two words yields an empty piece. For
     * example "DOE, JOHN" splits to "DOE", "", "JOHN".
     */
    private val separatorRegex = "[ ,]".toRegex()
    /**
     * A value such as "20200131" reads as January 31, 2020.
     */
    override val dateFormat = "yyyyMMdd"

    /**
     * Assigning a key adds it or replaces the inherited code, and removing a key leaves no code
     * for that field.
     */
    init {
        fields.remove(FieldKey.JURISDICTION_VEHICLE_CLASS)
        fields.remove(FieldKey.JURISDICTION_RESTRICTION_CODE)
        fields.remove(FieldKey.JURISDICTION_ENDORSEMENT_CODE)

        fields[FieldKey.LAST_NAME] = "DAB"
        fields[FieldKey.UNIQUE_DOCUMENT_ID] = "DBJ"

        fields.remove(FieldKey.COUNTRY)
        fields.remove(FieldKey.LAST_NAME_TRUNCATION)
        fields.remove(FieldKey.FIRST_NAME_TRUNCATION)
        fields.remove(FieldKey.MIDDLE_NAME_TRUNCATION)

        fields.remove(FieldKey.PLACE_OF_BIRTH)
        fields.remove(FieldKey.AUDIT_INFORMATION)
        fields.remove(FieldKey.INVENTORY_CONTROL_NUMBER)

        fields[FieldKey.LAST_NAME_ALIAS] = "DBO"
        fields[FieldKey.GIVEN_NAME_ALIAS] = "DBP"
        fields[FieldKey.SUFFIX_ALIAS] = "DBR"

        fields[FieldKey.SUFFIX] = "DAE"

        fields[FieldKey.HEIGHT_CENTIMETERS] = "DAV"
        fields.remove(FieldKey.WEIGHT_RANGE)
        fields.remove(FieldKey.RACE)

        fields[FieldKey.STANDARD_VEHICLE_CODE] = "PAA"
        fields[FieldKey.STANDARD_ENDORSEMENT_CODE] = "PAF"
        fields[FieldKey.STANDARD_RESTRICTION_CODE] = "PAE"

        fields.remove(FieldKey.JURISDICTION_VEHICLE_CLASS_DESCRIPTION)
        fields.remove(FieldKey.JURISDICTION_ENDORSEMENT_CODE_DESCRIPTION)
        fields.remove(FieldKey.JURISDICTION_RESTRICTION_CODE_DESCRIPTION)
        fields.remove(FieldKey.COMPLIANCE_TYPE)
        fields.remove(FieldKey.REVISION_DATE)
        fields.remove(FieldKey.HAZMAT_EXPIRATION_DATE)
        fields.remove(FieldKey.IS_TEMPORARY_DOCUMENT)
        fields[FieldKey.IS_ORGAN_DONOR] = "DBH"
        fields.remove(FieldKey.IS_VETERAN)
    }

    // Falls back to the given name, then to the full license name
    override fun getFirstName(): String? =
            parseString(FieldKey.FIRST_NAME)
                    ?: parseString(FieldKey.GIVEN_NAME)
                            ?.split(separatorRegex)
                            ?.firstOrNull()
                            ?.trim()
                    ?: parseString(FieldKey.DRIVER_LICENSE_NAME)
                            ?.split(separatorRegex)
                            ?.lastOrNull()
                            ?.trim()

    /**
     * Centimeters take priority and are converted to inches. A missing or non-numeric centimeter
     * value falls through to the inch field. Both paths return the height in inches.
     */
    override fun getHeight(): Double? =
            (parseString(FieldKey.HEIGHT_CENTIMETERS))?.toDoubleOrNull()?.let { UnitConverter.cmToInches(it) }
                    ?: (parseString(FieldKey.HEIGHT_INCHES))?.toIntOrNull()?.let {
                        // Value is encoded as feet * 100 + inches
                        val feet = it / 100
                        // This is the remainder after the hundreds, so 511 gives feet 5 and inches
                        // 11, and (5 * 12 + 11) gives 71.0.
                        val inches = it - (feet * 100)
                        (feet * 12 + inches).toDouble()
                    }

    /**
     * With the full name "DOE JOHN Q", the last name comes out as "DOE".
     */
    override fun getLastName(): String? =
            parseString(FieldKey.LAST_NAME)
                    ?: parseString(FieldKey.DRIVER_LICENSE_NAME)
                            ?.split(separatorRegex)
                            ?.firstOrNull()
                            ?.trim()

    /**
     * An explicit middle name becomes a one-element list. Given name "JOHN QUINCY ADAMS" gives
     * ["QUINCY", "ADAMS"], and full name "DOE JOHN Q" gives ["JOHN"]. The result is empty only
     * when all three fields are missing.
     */
    override fun getMiddleNames(): List<String> =
            parseString(FieldKey.MIDDLE_NAME)?.let { listOf(it) }
                    ?: parseString(FieldKey.GIVEN_NAME)
                            ?.split(separatorRegex)
                            ?.drop(1)
                            ?.map { it.trim() }
                    ?: parseString(FieldKey.DRIVER_LICENSE_NAME)
                            ?.split(separatorRegex)
                            ?.drop(1)
                            ?.dropLast(1)
                            ?.map { it.trim() }
                    ?: emptyList()
}
