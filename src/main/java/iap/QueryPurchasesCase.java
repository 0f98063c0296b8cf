/*
 * Fetches the inapp purchases currently held once the billing connection is up. It passes the list
 * or the error to the listener through MainThreadCallback, calling hideLoading first on each path.
 */
package iap;

import com.android.billingclient.api.Purchase;
import com.obmenia.iap.google.GoogleIapStrategy;
import com.obmenia.waiverforever.utils.Callback2;

import java.util.List;

public class QueryPurchasesCase extends IapCase {

    private final Callback2<List<Purchase>> listener;

    public QueryPurchasesCase(GoogleIapStrategy strategy, Callback2<List<Purchase>> listener) {
        super(strategy);
        this.listener = listener;
    }

    @Override
    protected void onFailure(String code, String msg, Throwable t) {
        hideLoading();
        new Callback2.MainThreadCallback<>(listener).onError(code, msg, t);
    }

    private void queryPurchases() {
        Callback2<List<Purchase>> callback = new Callback2<List<Purchase>>() {
            @Override
            public void onError(String code, String step, Throwable throwable) {
                hideLoading();
                // Drops the throwable here, while onFailure forwards its t.
                new Callback2.MainThreadCallback<>(listener).onError(code, step, null);
            }

            @Override
            public void onSuccess(List<Purchase> purchases) {
                hideLoading();
                new Callback2.MainThreadCallback<>(listener).onSuccess(purchases);
            }
        };
        strategy.queryPurchases("inapp", callback);
    }

    @Override
    protected void onReady() {
        queryPurchases();
    }
}
