/*
 * Base for billing operations. start() makes sure the strategy is connected and then calls
 * onReady; on error it calls onFailure with the code and step. Subclasses do their work in
 * onReady, and hideLoading is an empty hook they call before delivering results.
 */
package iap;

import com.obmenia.iap.google.GoogleIapStrategy;
import com.obmenia.waiverforever.utils.Callback2;

import kotlin.Unit;

public abstract class IapCase {

    protected final GoogleIapStrategy strategy;

    public IapCase(final GoogleIapStrategy billingWrapper) {
        this.strategy = billingWrapper;
    }

    protected void queryOwnedPurchases(final Callback2<Void> callback) {
        // Queries nothing: when already connected it succeeds at once on the calling thread,
        // otherwise it waits for ensureConnected and maps its Unit result to null.
        if (strategy.isConnected()) {
            callback.onSuccess(null);
            return;
        }

        Callback2<Unit> cb = new Callback2<Unit>() {
            @Override
            public void onError(String code, String step, Throwable throwable) {
                callback.onError(code, step, throwable);
            }

            @Override
            public void onSuccess(Unit unit) {
                callback.onSuccess(null);
            }
        };
        strategy.ensureConnected(cb);
    }


    protected abstract void onReady();

    protected abstract void onFailure(String code, String msg, Throwable t);

    protected void hideLoading() {
    }

    public void start() {
        Callback2<Void> listener = new Callback2<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                onReady();
            }

            @Override
            public void onError(String code, String step, Throwable throwable) {
                // The step string is passed in as onFailure's msg argument.
                onFailure(code, step, throwable);
            }
        };

        queryOwnedPurchases(listener);
    }
}
