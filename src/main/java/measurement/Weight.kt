package measurement

/**
 * A cardholder's weight as the licence gives it: in pounds, in kilograms, or only as an AAMVA
 * weight range (0-9); whichever the licence leaves out is null.
 */
data class Weight(val pounds: Int? = null, val kilograms: Int? = null, val range: Int? = null)
