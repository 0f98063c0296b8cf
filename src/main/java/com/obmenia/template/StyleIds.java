/*
 * Holds the dialog style's integer resource identifier as a constant.
 */
package com.obmenia.template;

public final class StyleIds {
    public static final int dialogStyle = 0x7f120133;
}
