package res;

public final class ResourceIds {
    /**
     * Compile-time constant: the compiler inlines it into callers, so changing it requires
     * recompiling them.
     */
    public static final int stringResId = 2131297488;
}
