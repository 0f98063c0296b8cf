package check;

public final class Preconditions {

    /**
     * The shared instance callers reach the checks through.
     */
    public static final Preconditions checks = new Preconditions();

    /**
     * Throws IllegalStateException when the condition does not hold.
     */
    public void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Check failed.");
        }
    }
}
