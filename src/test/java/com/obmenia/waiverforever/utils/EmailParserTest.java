/*
 * Checks EmailParser's recipient splitting and its email check on empty and null input.
 */
package com.obmenia.waiverforever.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class EmailParserTest {
    @Test
    public void recipientsAreSplitOnBothSemicolonsAndInvalidOnesDropped() {
        // Both the ASCII semicolon and the full-width one separate entries. A bare address takes
        // its local part as the name. Entries with no @ or with two are dropped.
        assertEquals(Arrays.asList(new Pair<>("Ann Lee", "ann@example.com"), new Pair<>("bob", "bob@example.org")),
                EmailParser.INSTANCE.parseRecipients("Ann Lee <ann@example.com>; bob@example.org；no-at-sign；x@y@z"));
    }

    @Test
    public void emptyIsNoEmail() {
        assertFalse(EmailParser.isValidEmail(""));
        assertFalse(EmailParser.isValidEmail(null));
    }
}
