/*
 * Holds named integer resource identifiers as constants for use in code.
 */
package com.obmenia.template;

public final class ResourceIds {
    public static final int dividerWidth = 0x7f0700d4;
    public static final int paddingLarge = 0x7f0700d6;
    public static final int cornerRadius = 0x7f07029c;
}
