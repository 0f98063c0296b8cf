package check;

import app.log.LogUtil;

public final class Preconditions {

    /**
     * The shared instance callers reach the checks through.
     */
    public static final Preconditions checks = new Preconditions();

    /**
     * Logs a failed check with the caller's stack. Callers check states the store's answers can
     * leave normally (no receipt yet), so a failed check is reported and the caller goes on.
     */
    public void check(boolean condition) {
        if (!condition) {
            LogUtil.errorWithCause("Preconditions", "Check failed.", new IllegalStateException("Check failed."));
        }
    }
}
