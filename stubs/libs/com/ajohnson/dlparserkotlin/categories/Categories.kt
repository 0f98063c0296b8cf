// Stand-in for DLParser-Kotlin (com.ajohnson.dlparserkotlin, not served by the registry): the
// categories of an AAMVA licence that app.license.License holds, each read from its AAMVA code.
package com.ajohnson.dlparserkotlin.categories

enum class Gender(vararg val codes: String) {
    MALE("1", "M"), FEMALE("2", "F"), UNSPECIFIED("9");

    companion object {
        fun of(code: String?): Gender? = values().firstOrNull { code?.uppercase() in it.codes }
    }
}

enum class EyeColor(val code: String) {
    BLACK("BLK"), BLUE("BLU"), BROWN("BRO"), GRAY("GRY"), GREEN("GRN"), HAZEL("HAZ"), MAROON("MAR"),
    PINK("PNK"), DICHROMATIC("DIC"), UNKNOWN("UNK");

    companion object {
        fun of(code: String?): EyeColor? = values().firstOrNull { it.code.equals(code, true) }
    }
}

enum class HairColor(val code: String) {
    BALD("BAL"), BLACK("BLK"), BLOND("BLN"), BROWN("BRO"), GRAY("GRY"), RED("RED"), SANDY("SDY"),
    WHITE("WHI"), UNKNOWN("UNK");

    companion object {
        fun of(code: String?): HairColor? = values().firstOrNull { it.code.equals(code, true) }
    }
}

enum class IssuingCountry(val code: String) {
    UNITED_STATES("USA"), CANADA("CAN");

    companion object {
        fun of(code: String?): IssuingCountry? = values().firstOrNull { it.code.equals(code, true) }
    }
}

enum class NameSuffix(vararg val codes: String) {
    JUNIOR("JR"), SENIOR("SR"), FIRST("1ST", "I"), SECOND("2ND", "II"), THIRD("3RD", "III"),
    FOURTH("4TH", "IV"), FIFTH("5TH", "V"), SIXTH("6TH", "VI"), SEVENTH("7TH", "VII"),
    EIGHTH("8TH", "VIII"), NINTH("9TH", "IX");

    companion object {
        fun of(code: String?): NameSuffix? =
            values().firstOrNull { code?.trimEnd('.')?.uppercase() in it.codes }
    }
}

enum class Truncation(val code: String) {
    TRUNCATED("T"), NONE("N"), UNKNOWN("U");

    companion object {
        fun of(code: String?): Truncation? = values().firstOrNull { it.code.equals(code, true) }
    }
}
