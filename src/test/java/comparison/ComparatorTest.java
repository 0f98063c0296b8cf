/*
 * Checks two helpers from a Kotlin file as Java sees them. naturalOrder sorts ascending, its
 * reversed comparator sorts descending, and reversing twice yields the same instance.
 * compareNullable orders null before any value and otherwise compares values naturally.
 */
package comparison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ComparatorTest {
    @Test
    public void naturalOrderSortsAscendingAndItsReverseDescending() {
        Comparator<Integer> natural = ComparisonKtKt.naturalOrder();
        List<Integer> values = new ArrayList<>(Arrays.asList(3, 5, 1));

        values.sort(natural);
        assertEquals(Arrays.asList(1, 3, 5), values);

        values.sort(natural.reversed());
        assertEquals(Arrays.asList(5, 3, 1), values);
        // assertSame rather than assertEquals: a double reversal must return the very same
        // comparator object, not merely an equal one.
        assertSame(natural, natural.reversed().reversed());
    }

    @Test
    public void nullsSortFirst() {
        assertEquals(0, ComparisonKtKt.compareNullable(null, null));
        assertTrue(ComparisonKtKt.compareNullable(null, "a") < 0);
        assertTrue(ComparisonKtKt.compareNullable("a", null) > 0);
        assertTrue(ComparisonKtKt.compareNullable("a", "b") < 0);
    }
}
