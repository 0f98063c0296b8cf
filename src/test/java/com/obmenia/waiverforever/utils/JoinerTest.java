/*
 * Checks where Joiner places the separator for arrays and iterables, including one-element and
 * empty inputs.
 */
package com.obmenia.waiverforever.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class JoinerTest {
    @Test
    public void separatorGoesBetweenPartsOnly() {
        // Non-string parts such as 2 are joined by their string form.
        assertEquals("a, 2, c", Joiner.on(", ").joinArray(new Object[]{"a", 2, "c"}));
        assertEquals("a", Joiner.on(",").joinIterable(Collections.singletonList("a")));
        // An empty iterable joins to an empty string, not to a lone separator.
        assertEquals("", Joiner.on(",").joinIterable(Arrays.asList()));
    }
}
