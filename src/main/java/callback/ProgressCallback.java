/*
 * Receives progress updates as a current count against a total.
 */
package callback;

public interface ProgressCallback {
    void onProgress(int progress, int total);
}
