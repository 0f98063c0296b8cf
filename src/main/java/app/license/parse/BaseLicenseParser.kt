/*
 * Turns the raw text of a licence barcode into a License record. parse reads the version from the
 * header and builds a version-specific subclass over the same data. That parser fills each License
 * field through parseString and its typed helpers for dates, booleans, weight and height.
 * Subclasses adjust the outcome through the fields table, the open getters and the date formats,
 * while parse and the conversion into License stay in this class.
 */
package app.license.parse

import app.license.License
import app.units.UnitConverter
import com.ajohnson.dlparserkotlin.categories.EyeColor
import com.ajohnson.dlparserkotlin.categories.Gender
import com.ajohnson.dlparserkotlin.categories.HairColor
import com.ajohnson.dlparserkotlin.categories.IssuingCountry
import com.ajohnson.dlparserkotlin.categories.NameSuffix
import com.ajohnson.dlparserkotlin.categories.Truncation
import com.ajohnson.dlparserkotlin.models.FieldKey
import measurement.Weight
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads the text of an AAMVA licence barcode (PDF417). parse() takes the AAMVA version from the
 * header and hands over to the parser whose field table fits that version; each field is found by
 * its three-letter element ID.
 */
open class BaseLicenseParser(val data: String) {
    /**
     * Splits given names at a space or a comma: "JOHN PAUL" gives first name JOHN and middle names
     * [PAUL].
     */
    private val nameSeparator = "[ ,]".toRegex()

    /**
     * Element IDs of every field any version carries; the version parsers remove or remap theirs.
     */
    protected val fields: MutableMap<FieldKey, String> = mutableMapOf(
        FieldKey.FIRST_NAME to "DAC",
        FieldKey.MIDDLE_NAME to "DAD",
        FieldKey.LAST_NAME to "DCS",
        FieldKey.GIVEN_NAME to "DCT",
        FieldKey.DRIVER_LICENSE_NAME to "DAA",
        FieldKey.SUFFIX to "DCU",
        FieldKey.FIRST_NAME_TRUNCATION to "DDF",
        FieldKey.MIDDLE_NAME_TRUNCATION to "DDG",
        FieldKey.LAST_NAME_TRUNCATION to "DDE",
        FieldKey.GIVEN_NAME_ALIAS to "DBG",
        FieldKey.LAST_NAME_ALIAS to "DBN",
        FieldKey.SUFFIX_ALIAS to "DBS",
        FieldKey.EXPIRATION_DATE to "DBA",
        FieldKey.ISSUE_DATE to "DBD",
        FieldKey.BIRTH_DATE to "DBB",
        FieldKey.HAZMAT_EXPIRATION_DATE to "DDC",
        FieldKey.REVISION_DATE to "DDB",
        FieldKey.RACE to "DCL",
        FieldKey.GENDER to "DBC",
        FieldKey.EYE_COLOR to "DAY",
        FieldKey.HAIR_COLOR to "DAZ",
        FieldKey.HEIGHT_INCHES to "DAU",
        FieldKey.WEIGHT_POUNDS to "DAW",
        FieldKey.WEIGHT_KILOGRAMS to "DAX",
        FieldKey.WEIGHT_RANGE to "DCE",
        FieldKey.PLACE_OF_BIRTH to "DCI",
        FieldKey.STREET_ADDRESS to "DAG",
        FieldKey.STREET_ADDRESS_TWO to "DAH",
        FieldKey.CITY to "DAI",
        FieldKey.STATE to "DAJ",
        FieldKey.POSTAL_CODE to "DAK",
        FieldKey.COUNTRY to "DCG",
        FieldKey.LICENSE_NUMBER to "DAQ",
        FieldKey.UNIQUE_DOCUMENT_ID to "DCF",
        FieldKey.AUDIT_INFORMATION to "DCJ",
        FieldKey.INVENTORY_CONTROL_NUMBER to "DCK",
        FieldKey.COMPLIANCE_TYPE to "DDA",
        FieldKey.IS_ORGAN_DONOR to "DDK",
        FieldKey.IS_VETERAN to "DDL",
        FieldKey.IS_TEMPORARY_DOCUMENT to "DDD",
        FieldKey.FEDERAL_VEHICLE_CODE to "DCH",
        FieldKey.STANDARD_VEHICLE_CODE to "DCM",
        FieldKey.STANDARD_RESTRICTION_CODE to "DCO",
        FieldKey.STANDARD_ENDORSEMENT_CODE to "DCN",
        FieldKey.JURISDICTION_VEHICLE_CLASS to "DCA",
        FieldKey.JURISDICTION_RESTRICTION_CODE to "DCB",
        FieldKey.JURISDICTION_ENDORSEMENT_CODE to "DCD",
        FieldKey.JURISDICTION_VEHICLE_CLASS_DESCRIPTION to "DCP",
        FieldKey.JURISDICTION_RESTRICTION_CODE_DESCRIPTION to "DCR",
        FieldKey.JURISDICTION_ENDORSEMENT_CODE_DESCRIPTION to "DCQ"
    )

    /**
     * Date format of a licence that names no country.
     */
    open val defaultDateFormat = "yyyyMMdd"

    /**
     * US licences write dates month first, Canadian ones year first.
     */
    open val dateFormat: String
        get() = when (IssuingCountry.of(parseString(FieldKey.COUNTRY))) {
            // When IssuingCountry.of gives null, defaultDateFormat applies, and a version parser
            // may override that. The getter has no backing field, so it reads COUNTRY afresh on
            // every access.
            IssuingCountry.UNITED_STATES -> "MMddyyyy"
            IssuingCountry.CANADA -> "yyyyMMdd"
            null -> defaultDateFormat
        }

    /**
     * The value after the field's element ID, up to the end of its line; null when the field is
     * not in this version's table, absent from the data or blank.
     */
    fun parseString(key: FieldKey): String? {
        // A key that a version parser removed from fields ends here with null, without searching
        // the data.
        val id = fields[key] ?: return null
        // The ID counts only in these places: at the very start of data, after a line break or the
        // 0x1E record separator, or directly after a DL or ID subfile type that follows a digit or
        // line break, where a subfile's first element sits. The first match wins. The value runs
        // to the next break or separator and is trimmed, so "DAQD1234567\n" gives D1234567 and
        // "DAQ   \n" gives null.
        return Regex("(?:^|[\\n\\r\\u001e]|(?<=[\\d\\n\\r])(?:DL|ID))$id([^\\n\\r\\u001e]*)").find(data)
            ?.groupValues?.get(1)?.trim()?.takeIf { it.isNotEmpty() }
    }

    /**
     * Falls back to the given-name field only when DAC is absent or blank; then the first word of
     * DCT is used, so "JOHN PAUL" gives JOHN.
     */
    open fun getFirstName(): String? =
        parseString(FieldKey.FIRST_NAME)
            ?: parseString(FieldKey.GIVEN_NAME)?.split(nameSeparator)?.firstOrNull()?.trim()

    open fun getLastName(): String? = parseString(FieldKey.LAST_NAME)

    /**
     * Middle names are comma separated; without them, the given names after the first.
     */
    open fun getMiddleNames(): List<String> =
        parseString(FieldKey.MIDDLE_NAME)?.split(",")?.map { it.trim() }
            ?: parseString(FieldKey.GIVEN_NAME)?.split(nameSeparator)?.drop(1)?.map { it.trim() }
            ?: emptyList()

    /**
     * Height in inches. The value carries its unit, e.g. "070 in" or "178 cm".
     */
    open fun getHeight(): Double? {
        // No height field, or a blank one, gives null.
        val height = parseString(FieldKey.HEIGHT_INCHES) ?: return null
        // Only leading digits count, so "070 in" gives 70.0. A value that starts with a non-digit
        // gives null.
        val value = height.takeWhile { it.isDigit() }.toDoubleOrNull() ?: return null
        // The unit is checked at the end of the value, ignoring case. "178 cm" is converted from
        // centimetres; anything else is taken as inches.
        return if (height.endsWith("cm", true)) UnitConverter.cmToInches(value) else value
    }

    /**
     * Throws IllegalArgumentException when the data has no AAMVA header.
     */
    fun parse(): License {
        // The header is "ANSI " or "AAMVA", six digits of issuer number, then the two-digit
        // version. In "ANSI 123456030002" the 03 gives version 3. Data with no such header throws.
        val version = Regex("(?:ANSI |AAMVA)\\d{6}(\\d{2})").find(data)?.groupValues?.get(1)?.toInt()
            ?: throw IllegalArgumentException("No AAMVA header")
        // Only a plain BaseLicenseParser delegates. A subclass instance uses its own table, so
        // calling parse on a version parser never chooses a parser again.
        val parser = if (javaClass == BaseLicenseParser::class.java) parserFor(version) else this
        // The version found in the header is stored in the License whichever parser runs.
        return parser.toLicense(version)
    }

    /**
     * Versions 4 to 6 share one parser. Version 0 and anything above 6, up to 99 from two digits,
     * fall to MinimalNameFieldParser.
     */
    private fun parserFor(version: Int): BaseLicenseParser = when (version) {
        1 -> DefaultLicenseParser(data)
        2 -> DateFormatMmddyyyyParser(data)
        3 -> WeightlessFieldParser(data)
        4, 5, 6 -> MinimalVeteranFieldParser(data)
        else -> MinimalNameFieldParser(data)
    }

    /**
     * In dateFormat, else in the other order: a licence that names no country may be from either.
     */
    private fun parseDate(key: FieldKey): Date? = parseString(key)?.let { value ->
        listOf(dateFormat, "MMddyyyy", "yyyyMMdd").firstNotNullOfOrNull {
            // Non-lenient, so an out-of-range month fails instead of rolling over. Parsing with a
            // ParsePosition returns null on failure, which lets the next format be tried. With no
            // country, "01312000" fails as yyyyMMdd because its month would be 20, then reads as
            // 31 January 2000 through MMddyyyy.
            SimpleDateFormat(it, Locale.US).apply { isLenient = false }.parse(value, ParsePosition(0))
        }
    }

    /**
     * Compared after uppercasing, so "y" and "t" count as true. Any other value, or none, gives
     * null rather than false.
     */
    private fun parseBoolean(key: FieldKey): Boolean? = when (parseString(key)?.uppercase()) {
        "1", "Y", "T" -> true
        "0", "N", "F" -> false
        else -> null
    }

    private fun parseWeight(): Weight? {
        // Leading digits only, so "180 lb" gives 180. A value starting with a non-digit gives
        // null, like the kilogram value below.
        val pounds = parseString(FieldKey.WEIGHT_POUNDS)?.takeWhile { it.isDigit() }?.toIntOrNull()
        val kilograms = parseString(FieldKey.WEIGHT_KILOGRAMS)?.takeWhile { it.isDigit() }?.toIntOrNull()
        // The range code must be an integer throughout, unlike the two weights above.
        val range = parseString(FieldKey.WEIGHT_RANGE)?.toIntOrNull()
        // A Weight is built when any one of the three parts is present; the missing parts stay
        // null inside it.
        return if (pounds == null && kilograms == null && range == null) null else Weight(pounds, kilograms, range)
    }

    /**
     * Every field is read through the chosen parser's table and open getters, and values taken
     * straight from parseString are null when absent. middleNames is an empty list instead.
     * firstNameAlias is the first word of the DBG value while givenNameAlias keeps all of it, and
     * the raw barcode text is kept as pdf417Data.
     */
    private fun toLicense(version: Int): License = License(
        firstName = getFirstName(),
        middleNames = getMiddleNames(),
        lastName = getLastName(),
        firstNameAlias = parseString(FieldKey.GIVEN_NAME_ALIAS)?.split(nameSeparator)?.firstOrNull(),
        givenNameAlias = parseString(FieldKey.GIVEN_NAME_ALIAS),
        lastNameAlias = parseString(FieldKey.LAST_NAME_ALIAS),
        suffixAlias = parseString(FieldKey.SUFFIX_ALIAS),
        suffix = NameSuffix.of(parseString(FieldKey.SUFFIX)),
        firstNameTruncation = Truncation.of(parseString(FieldKey.FIRST_NAME_TRUNCATION)),
        middleNameTruncation = Truncation.of(parseString(FieldKey.MIDDLE_NAME_TRUNCATION)),
        lastNameTruncation = Truncation.of(parseString(FieldKey.LAST_NAME_TRUNCATION)),
        expirationDate = parseDate(FieldKey.EXPIRATION_DATE),
        issuedDate = parseDate(FieldKey.ISSUE_DATE),
        birthdate = parseDate(FieldKey.BIRTH_DATE),
        hazmatExpirationDate = parseDate(FieldKey.HAZMAT_EXPIRATION_DATE),
        revisionDate = parseDate(FieldKey.REVISION_DATE),
        race = parseString(FieldKey.RACE),
        gender = Gender.of(parseString(FieldKey.GENDER)),
        eyeColor = EyeColor.of(parseString(FieldKey.EYE_COLOR)),
        height = getHeight(),
        weight = parseWeight(),
        hairColor = HairColor.of(parseString(FieldKey.HAIR_COLOR)),
        placeOfBirth = parseString(FieldKey.PLACE_OF_BIRTH),
        streetAddress = parseString(FieldKey.STREET_ADDRESS),
        streetAddressTwo = parseString(FieldKey.STREET_ADDRESS_TWO),
        city = parseString(FieldKey.CITY),
        state = parseString(FieldKey.STATE),
        postalCode = parseString(FieldKey.POSTAL_CODE),
        country = IssuingCountry.of(parseString(FieldKey.COUNTRY)),
        licenseNumber = parseString(FieldKey.LICENSE_NUMBER),
        documentId = parseString(FieldKey.UNIQUE_DOCUMENT_ID),
        auditInformation = parseString(FieldKey.AUDIT_INFORMATION),
        inventoryControlNumber = parseString(FieldKey.INVENTORY_CONTROL_NUMBER),
        complianceType = parseString(FieldKey.COMPLIANCE_TYPE),
        isOrganDonor = parseBoolean(FieldKey.IS_ORGAN_DONOR),
        isVeteran = parseBoolean(FieldKey.IS_VETERAN),
        isTemporaryDocument = parseBoolean(FieldKey.IS_TEMPORARY_DOCUMENT),
        federalVehicleCode = parseString(FieldKey.FEDERAL_VEHICLE_CODE),
        standardVehicleCode = parseString(FieldKey.STANDARD_VEHICLE_CODE),
        standardRestrictionCode = parseString(FieldKey.STANDARD_RESTRICTION_CODE),
        standardEndorsementCode = parseString(FieldKey.STANDARD_ENDORSEMENT_CODE),
        jurisdictionVehicleCode = parseString(FieldKey.JURISDICTION_VEHICLE_CLASS),
        jurisdictionRestrictionCode = parseString(FieldKey.JURISDICTION_RESTRICTION_CODE),
        jurisdictionEndorsementCode = parseString(FieldKey.JURISDICTION_ENDORSEMENT_CODE),
        jurisdictionVehicleDescription = parseString(FieldKey.JURISDICTION_VEHICLE_CLASS_DESCRIPTION),
        jurisdictionRestrictionDescription = parseString(FieldKey.JURISDICTION_RESTRICTION_CODE_DESCRIPTION),
        jurisdictionEndorsementDescription = parseString(FieldKey.JURISDICTION_ENDORSEMENT_CODE_DESCRIPTION),
        version = version,
        pdf417Data = data
    )
}
