/*
 * Holds four fixed int constants for other code to reference; nothing here computes them.
 */
package app.res;

public final class StyleIds {

    public static final int firstId = 2131820622;

    public static final int secondId = 2131820623;

    public static final int thirdId = 2131820624;

    public static final int fourthId = 2131820626;
}
