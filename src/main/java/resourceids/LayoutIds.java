/*
 * Holds a fixed integer id for the main layout as a constant.
 */
package resourceids;

public final class LayoutIds {

    public final static int layoutMain = 2130968851;

}
