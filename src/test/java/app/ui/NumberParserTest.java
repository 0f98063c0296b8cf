/*
 * Checks that each NumberParser method returns the parsed value, or the given default for empty,
 * null, padded or out-of-range input.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberParserTest {
    @Test
    public void emptyOrUnparsableGivesTheDefault() {
        assertEquals(42, NumberParser.parseInt("42", -1));
        assertEquals(-1, NumberParser.parseInt("", -1));
        // The leading space is not trimmed, so the default comes back.
        assertEquals(-1, NumberParser.parseInt(" 42", -1));
        // 2147483648 is Integer.MAX_VALUE + 1: parseInt falls back to the default while parseLong
        // accepts it.
        assertEquals(-1, NumberParser.parseInt("2147483648", -1));
        assertEquals(2147483648L, NumberParser.parseLong("2147483648", -1L));
        assertEquals(7L, NumberParser.parseLong("x", 7L));
        // Exponent notation parses as a double; the long defaults are widened to double.
        assertEquals(1000.0, NumberParser.parseDouble("1e3", 0L), 0);
        assertEquals(5.0, NumberParser.parseDouble(null, 5L), 0);
    }
}
