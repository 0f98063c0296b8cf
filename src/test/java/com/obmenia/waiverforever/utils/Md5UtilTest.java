/*
 * Checks that Md5Util.md5 of a known input gives the 32-digit lowercase hex digest.
 */
package com.obmenia.waiverforever.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilTest {
    @Test
    public void md5GivesLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
    }
}
