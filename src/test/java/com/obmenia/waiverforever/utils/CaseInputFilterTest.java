/*
 * Tests CaseInputFilter: mode 0 upper-cases the typed text, other modes lower-case it, and a
 * deletion returns null.
 */
package com.obmenia.waiverforever.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaseInputFilterTest {
    /**
     * An empty destination, since the tests check only what the filter returns for the source
     * range.
     */
    private final SpannedString dest = new SpannedString("");

    @Test
    public void modeZeroUpperCasesOtherModesLowerCase() {
        // Only source indices 1 to 3 are taken. From "xaby" that is "ab", which mode 0 turns into
        // "AB".
        assertEquals("AB", new CaseInputFilter(0).filter("xaby", 1, 3, dest, 0, 0).toString());
        assertEquals("ab", new CaseInputFilter(1).filter("xABy", 1, 3, dest, 0, 0).toString());
    }

    @Test
    public void deletionsAreLeftAlone() {
        // An empty source with start equal to end is a deletion. Null, under InputFilter's
        // contract, keeps the change unaltered.
        assertNull(new CaseInputFilter(0).filter("", 0, 0, dest, 0, 1));
    }
}
