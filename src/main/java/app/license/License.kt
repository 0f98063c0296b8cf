package app.license

import com.ajohnson.dlparserkotlin.categories.EyeColor
import com.ajohnson.dlparserkotlin.categories.Gender
import com.ajohnson.dlparserkotlin.categories.HairColor
import com.ajohnson.dlparserkotlin.categories.IssuingCountry
import com.ajohnson.dlparserkotlin.categories.NameSuffix
import com.ajohnson.dlparserkotlin.categories.Truncation
import measurement.Weight
import java.util.Date

/**
 * Stores license information
 */
data class License(
    val firstName: String?,
    val middleNames: List<String>,
    val lastName: String?,
    val firstNameAlias: String?,
    val givenNameAlias: String?,
    val lastNameAlias: String?,
    val suffixAlias: String?,
    val suffix: NameSuffix?,
    val firstNameTruncation: Truncation?,
    val middleNameTruncation: Truncation?,
    val lastNameTruncation: Truncation?,
    val expirationDate: Date?,
    val issuedDate: Date?,
    val birthdate: Date?,
    val hazmatExpirationDate: Date?,
    val revisionDate: Date?,
    val race: String?,
    val gender: Gender?,
    val eyeColor: EyeColor?,
    val height: Double?,
    val weight: Weight?,
    val hairColor: HairColor?,
    val placeOfBirth: String?,
    val streetAddress: String?,
    val streetAddressTwo: String?,
    val city: String?,
    val state: String?,
    val postalCode: String?,
    val country: IssuingCountry?,
    val licenseNumber: String?,
    val documentId: String?,
    val auditInformation: String?,
    val inventoryControlNumber: String?,
    val complianceType: String?,
    val isOrganDonor: Boolean?,
    val isVeteran: Boolean?,
    val isTemporaryDocument: Boolean?,
    val federalVehicleCode: String?,
    val standardVehicleCode: String?,
    val standardRestrictionCode: String?,
    val standardEndorsementCode: String?,
    val jurisdictionVehicleCode: String?,
    val jurisdictionRestrictionCode: String?,
    val jurisdictionEndorsementCode: String?,
    val jurisdictionVehicleDescription: String?,
    val jurisdictionRestrictionDescription: String?,
    val jurisdictionEndorsementDescription: String?,
    val version: Int?,
    val pdf417Data: String?
)
