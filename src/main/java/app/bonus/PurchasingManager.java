/*
 * Holds one process-wide Amazon purchasing listener and passes each response on to any number of
 * registered listeners. The instance is built when the class loads, using the application from
 * AppContext, and registers itself with PurchasingService at that point. Its request methods log
 * and forward to PurchasingService, and the results come back through the four callbacks, which
 * hand each response to every listener in the set.
 */
package app.bonus;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.Set;

import app.ui.AppContext;
import app.log.LogUtil;

public class PurchasingManager implements PurchasingListener {

    private final static String LOG_TAG = "PurchasingManager";

    private final static PurchasingManager instance = new PurchasingManager(AppContext.getApplication());

    /**
     * A HashSet, so adding the same listener twice keeps one entry and each response reaches it
     * once; the order in which listeners are called is not fixed.
     */
    private final Set<PurchasingListener> listeners;

    private PurchasingManager(Context context) {
        listeners = new HashSet<>();
        PurchasingService.registerListener(context, this);
    }

    public void consume(@NonNull final String receiptId) {
        LogUtil.debug(LOG_TAG, "[consume] receiptId: " + receiptId);
        // Reports the receipt to Amazon as fulfilled; the presenter calls this only after the
        // server has verified the exchange.
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
    }

    public void getProductData(@NonNull final Set<String> skus) {
        LogUtil.debug(LOG_TAG, "[getProductData] " + skus);

        PurchasingService.getProductData(skus);
    }

    public void getPurchaseUpdates() {
        LogUtil.debug(LOG_TAG, "[getPurchaseUpdates]");
        // Passes reset as false, the same value the presenter uses when it asks for further pages
        // of receipts.
        PurchasingService.getPurchaseUpdates(false);
    }

    public void getUserData() {
        LogUtil.debug(LOG_TAG, "[getUserData]");
        PurchasingService.getUserData();
    }

    public void purchase(@NonNull final String sku) {
        LogUtil.debug(LOG_TAG, "[purchase] " + sku);
        PurchasingService.purchase(sku);
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        // Each listener receives the same response object, one after another, in set order.
        for (PurchasingListener listener : listeners) {
            listener.onProductDataResponse(response);
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        for (PurchasingListener listener : listeners) {
            listener.onPurchaseResponse(response);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        for (PurchasingListener listener : listeners) {
            listener.onPurchaseUpdatesResponse(response);
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        for (PurchasingListener listener : listeners) {
            listener.onUserDataResponse(response);
        }
    }

    public static PurchasingManager getInstance() {
        return instance;
    }

    public void addListener(PurchasingListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PurchasingListener listener) {
        listeners.remove(listener);
    }
}
