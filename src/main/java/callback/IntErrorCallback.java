package callback;

/**
 * Receives failures as an int code plus a throwable.
 */
public interface IntErrorCallback {

    /**
     * Called when an error occurred.
     */
    void onError(int error, Throwable throwable);

}
