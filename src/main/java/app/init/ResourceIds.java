/*
 * Holds one integer resource ID, assigned in a static initializer.
 */
package app.init;

public final class ResourceIds
{
	public static final int RESOURCE_ID;

	static {
		RESOURCE_ID = 2131820613;
	}
}
