/*
 * Holds fixed integer ids for two colors as compile-time constants.
 */
package resourceids;

public final class ColorIds {

    public final static int colorPrimary = 2131099656;

    public final static int colorAccent = 2131099779;

}
