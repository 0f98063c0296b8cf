/*
 * Checks DurationEncoding's packing of a value with a unit flag in the low bit, and truncating
 * conversion between units.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kotlin.time.DurationUnit;

public class DurationTest {
    @Test
    public void millisAreEncodedWithTheLowBitSet() {
        // Millis shift left and set the low bit, 5 << 1 | 1 = 11; nanos keep it clear, 5 << 1 =
        // 10.
        assertEquals(11L, DurationEncoding.INSTANCE.encodeMillis(5));
        assertEquals(10L, DurationEncoding.INSTANCE.encodeNanos(5, 0));
    }

    @Test
    public void coarserUnitsTruncate() {
        // 1500 ms is 1.5 s, truncated to 1.
        assertEquals(1L, DurationUnitConverter.INSTANCE.convertDuration(1500, DurationUnit.MILLISECONDS, DurationUnit.SECONDS));
    }
}
