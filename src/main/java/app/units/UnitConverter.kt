/*
 * Converts metric to imperial, rounding to whole numbers, so 10 cm gives 4.0.
 */
package app.units

object UnitConverter {
    fun cmToInches(value: Double): Double {
        return kotlin.math.round(value * 0.393701)
    }

    fun kgToPounds(value: Double): Double {
        return kotlin.math.round(value * 2.20462)
    }
}
