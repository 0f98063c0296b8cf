/*
 * Shifts a value left one bit and adds a tag; encodeSeconds(2) becomes 2000 ms, then 4001.
 */
package app.util

/** Duration raw-value encoding helpers. */

object DurationEncoding {
    fun encodeNanos(value: Long, target: Int): Long = encode((value shl 1) + target)

    fun encodeMillis(value: Long): Long = encode((value shl 1) + 1)

    fun encodeSeconds(value: Long): Long = encodeMillis(value * 1_000)

    private fun encode(rawValue: Long): Long = rawValue
}
