/*
 * Checks VersionComparator.compareVersions: dotted parts compared as numbers, missing and
 * non-numeric parts, and the cap on how many parts count.
 */
package com.obmenia.waiverforever.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** How the update check compares the installed version with the latest one (13.1). */
public class VersionComparatorTest {
    private final VersionComparator comparator = VersionComparator.INSTANCE;

    @Test
    public void comparesPartsAsNumbers() {
        // As text "10" would sort before "9", but as numbers 10 > 9, so the result is positive.
        assertTrue(comparator.compareVersions("1.10", "1.9", Integer.MAX_VALUE) > 0);
        // The second part decides (0 < 1), so the extra third part of "2.0.1" never matters.
        assertTrue(comparator.compareVersions("2.0.1", "2.1", Integer.MAX_VALUE) < 0);
    }

    @Test
    public void missingOrNonNumericPartsCountAsZero() {
        assertEquals(0, comparator.compareVersions("1.2", "1.2.0", Integer.MAX_VALUE));
        // "beta" counts as 0, the same as the missing third part of "1.2".
        assertEquals(0, comparator.compareVersions("1.2.beta", "1.2", Integer.MAX_VALUE));
    }

    @Test
    public void onlyTheFirstMaxPartsCount() {
        // With a cap of 2, only "1.2" is compared on both sides, so 3 against 9 is ignored.
        assertEquals(0, comparator.compareVersions("1.2.3", "1.2.9", 2));
    }
}
