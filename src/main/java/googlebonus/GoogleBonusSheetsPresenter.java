/*
 * Drives the bonus-sheet store screen. refreshItems fetches the backend's product map, turns each
 * entry into a Product, and asks Google Play (QueryProductsCase) which of them it lists.
 * attachPurchases then marks each listed product with the user's matching purchase before the view
 * shows them. buyProduct starts a Play purchase and, on success, goes straight on to
 * exchangeProduct, which consumes the purchase held on the product. The products list is the state
 * the steps share: a successful refresh replaces it, and an exchange shows it again after clearing
 * one product's purchase.
 */
package googlebonus;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.obmenia.iap.google.GoogleIapStrategy;
import com.obmenia.iap.google.model.Product;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.utils.Callback2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.api.WaiverApi;
import app.network.BaseCallback;
import billing.ListItem;
import bonus.BonusPresenter;
import bonus.BonusSheetsView;
import iap.BuyCase;
import iap.ConsumeCase;
import iap.QueryProductsCase;
import iap.QueryPurchasesCase;
import retrofit2.Call;

/**
 * The bonus-sheet store on Google Play: the backend's products that Play lists, each marked with
 * the user's purchase of it not yet consumed. A purchase is verified by the backend before it is
 * consumed (ConsumeCase), and an owned product cannot be bought again (BuyCase).
 */
public class GoogleBonusSheetsPresenter implements BonusPresenter {

    @NonNull
    private final BonusSheetsView view;
    /**
     * Replaced as a whole at the end of each successful refresh. exchangeProduct edits a product
     * in place and then shows this list again, so the view sees the cleared purchase only when the
     * exchanged item is an element of this list.
     */
    private final List<Product> products = new ArrayList<>();

    public GoogleBonusSheetsPresenter(@NonNull BonusSheetsView view) {
        this.view = view;
    }

    @Override
    public void refreshItems() {
        view.showLoading();
        // A failure here, or in either Play query that follows, ends in showFailure, which hides
        // the loading indicator opened just above.
        WaiverApi.getProducts(new BaseCallback<Map<String, Map>>() {
            @Override
            public void onError(@NonNull Call<Map<String, Map>> call, @NonNull ErrorInfo errorInfo) {
                showFailure(errorInfo.getErrorMsg());
            }

            @Override
            public void onSuccess(@NonNull Call<Map<String, Map>> call, @NonNull Map<String, Map> response) {
                List<Product> parsed = new ArrayList<>();
                // The map's keys are ignored and only its values are parsed. An entry that
                // Product.newInstance rejects is logged and dropped, so one malformed product does
                // not fail the whole refresh.
                for (Map product : response.values()) {
                    try {
                        parsed.add(Product.newInstance(product));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only the products this query returns go on to attachPurchases; the parsed list
                // itself is not used after this point.
                new QueryProductsCase(GoogleIapStrategy.instance, parsed, new Callback2<List<Product>>() {
                    @Override
                    public void onError(String code, String errorMessage, Throwable error) {
                        showFailure(errorMessage);
                    }

                    @Override
                    public void onSuccess(List<Product> listed) {
                        attachPurchases(listed);
                    }
                }).start();
            }
        });
    }

    private void attachPurchases(List<Product> listed) {
        new QueryPurchasesCase(GoogleIapStrategy.instance, new Callback2<List<Purchase>>() {
            @Override
            public void onError(String code, String errorMessage, Throwable error) {
                showFailure(errorMessage);
            }

            @Override
            public void onSuccess(List<Purchase> purchases) {
                // Each listed product gets the first purchase whose SKU list contains its id, or
                // null. Resetting to null first clears a purchase left over from an earlier
                // refresh. Example: products A and B with one purchase for A leaves A holding that
                // purchase and B holding null.
                for (Product product : listed) {
                    product.purchase = null;
                    for (Purchase purchase : purchases) {
                        if (purchase.getSkus().contains(product.id)) {
                            product.purchase = purchase;
                            break;
                        }
                    }
                }
                // The shared list is swapped only after every product is marked, so the view never
                // receives a half-marked list.
                products.clear();
                products.addAll(listed);
                view.hideLoading();
                view.showProducts(products);
            }
        }).start();
    }

    private void showFailure(String message) {
        view.hideLoading();
        view.showError(message);
    }

    @Override
    public void buyProduct(ListItem item) {
        Product product = (Product) item;
        // A product still holding an unconsumed purchase is refused with a tip instead of starting
        // a second purchase of it.
        if (product.purchase != null) {
            view.showError(view.getContext().getString(R.string.owned_purchase_tip));
            return;
        }
        // On success the purchase is stored on the product first, because exchangeProduct reads it
        // from there.
        new BuyCase(view.getContext(), GoogleIapStrategy.instance, "bonus_sheets", product.id, new Callback2<Purchase>() {
            @Override
            public void onError(String code, String errorMessage, Throwable error) {
                view.showError(errorMessage);
            }

            @Override
            public void onSuccess(Purchase purchase) {
                product.purchase = purchase;
                exchangeProduct(product);
            }
        }).start();
    }

    @Override
    public void exchangeProduct(ListItem item) {
        // The cast is unchecked, so item must be a Product. Its purchase should be set, since
        // ConsumeCase receives product.purchase as it is.
        Product product = (Product) item;
        view.showProgress(view.getContext().getString(R.string.exchanging_bonus_sheets));
        new ConsumeCase(GoogleIapStrategy.instance, product.purchase, new Callback2<Purchase>() {
            @Override
            public void onError(String code, String errorMessage, Throwable error) {
                view.hideProgress();
                view.showError(errorMessage);
            }

            @Override
            public void onSuccess(Purchase purchase) {
                // Clearing the purchase makes the product buyable again; the list is then shown
                // again, and the view is told which product was exchanged.
                product.purchase = null;
                view.hideProgress();
                view.showProducts(products);
                view.onProductExchanged(product);
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}
