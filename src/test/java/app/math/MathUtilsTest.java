/*
 * Checks min, max, clamp and maxLong on sample values, and the last element, step and direction of
 * the ranges and progressions MathUtils builds.
 */
package app.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilsTest {
    @Test
    public void minMaxAndClamp() {
        assertEquals(3, MathUtils.min(3, 7));
        assertEquals(7, MathUtils.max(3, 7));
        assertEquals(255, MathUtils.clamp(300, 0, 255));
        assertEquals(0, MathUtils.clamp(-5, 0, 255));
        assertEquals(128, MathUtils.clamp(128, 0, 255));
    }

    @Test
    public void maxLongCapsTheValue() {
        // maxLong returns the smaller value: 1000 is capped to 64, while 10 stays 10.
        assertEquals(64L, MathUtils.maxLong(1000L, 64L));
        assertEquals(10L, MathUtils.maxLong(10L, 64L));
    }

    @Test
    public void rangesAndProgressions() {
        // The end is exclusive, so the range from 0 to 5 ends at 4.
        assertEquals(4, MathUtils.intRange(0, 5).getLast());
        assertEquals(2, MathUtils.step(MathUtils.intRange(0, 10), 2).getStep());
        // Going from 5 down to 1 gives step -1.
        assertEquals(-1, MathUtils.progression(5, 1).getStep());
    }
}
