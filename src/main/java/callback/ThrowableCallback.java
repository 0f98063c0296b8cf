package callback;

/**
 * Receives failures that carry only a throwable.
 */
public interface ThrowableCallback {

    /**
     * Called when an error occurred.
     */
    void onError(Throwable throwable);

}
