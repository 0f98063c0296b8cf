/*
 * Holds one fixed integer resource id, assigned in a static initializer.
 */
package app.resource2;

public final class ResourceIds {

    public static final int resourceId;

    static {
        resourceId = 2131297491;
    }
}
