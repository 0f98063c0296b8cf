/*
 * Holds two fixed int constants for other code to reference.
 */
package app.res;

public final class ThemeIds {

    public static final int firstId = 2131099683;

    public static final int secondId = 2131099684;
}
