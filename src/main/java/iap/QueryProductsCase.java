/*
 * Adds price data to a given product list. Once connected, it queries inapp SKU details for all
 * product ids and matches each detail back to its product by id. Matched products are changed in
 * place and returned in input order; products without a match are dropped. Both results and errors
 * go through a MainThreadCallback that wraps the listener.
 */
package iap;

import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.obmenia.iap.google.GoogleIapStrategy;
import com.obmenia.iap.google.model.Product;
import com.obmenia.waiverforever.utils.Callback2;

import java.util.ArrayList;
import java.util.List;

public class QueryProductsCase extends IapCase {

    private final List<Product> products;
    private final Callback2<List<Product>> listener;

    public QueryProductsCase(GoogleIapStrategy strategy, List<Product> products,
                             Callback2<List<Product>> listener) {
        super(strategy);
        this.products = products;
        this.listener = listener;
    }

    private void queryProductDetails() {
        List<String> ids = new ArrayList<>();
        for (Product p : products) {
            ids.add(p.id);
        }
        Callback2<List<SkuDetails>> callback = new Callback2<List<SkuDetails>>() {
            @Override
            public void onError(String code, String step, Throwable throwable) {
                // Passes only the code and step on; the strategy's throwable is dropped.
                new Callback2.MainThreadCallback<>(listener).onError(code, step, null);
            }

            @Override
            public void onSuccess(List<SkuDetails> skuDetails) {
                hideLoading();
                List<Product> completeProducts = new ArrayList<>();
                // Example: for products a, b, c with details returned for c and a, the result is
                // [a, c], and b is left unchanged.
                for (Product product : products) {
                    for (SkuDetails details : skuDetails) {
                        if (TextUtils.equals(product.id, details.getSku())) {
                            // Writes into the caller's Product objects, so the input list sees the
                            // new skuDetails and price too.
                            product.skuDetails = details;
                            product.priceForDisplay = details.getPrice();
                            completeProducts.add(product);
                            break;
                        }
                    }
                }
                new Callback2.MainThreadCallback<>(listener).onSuccess(completeProducts);
            }
        };
        strategy.querySkuDetails("inapp", ids, callback);
    }

    @Override
    protected void onFailure(String code, String msg, Throwable t) {
        hideLoading();
        new Callback2.MainThreadCallback<>(listener).onError(code, msg, t);
    }

    @Override
    protected void onReady() {
        queryProductDetails();
    }
}
