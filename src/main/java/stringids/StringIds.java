/*
 * Holds a fixed integer id for the title string as a constant.
 */
package stringids;

public final class StringIds {

    public final static int stringTitle = 2131886377;

}
