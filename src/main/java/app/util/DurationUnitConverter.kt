/*
 * Converts a count between Kotlin DurationUnits through TimeUnit.convert, which truncates
 * fractions and saturates at the Long limits.
 */
package app.util

import kotlin.SinceKotlin
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/** Duration unit conversion. */

object DurationUnitConverter {
    @SinceKotlin("1.5")
    fun convertDuration(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
        targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
}
