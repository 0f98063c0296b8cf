/*
 * Drives a bonus-sheet store screen backed by Amazon in-app purchasing and the app's own server. A
 * refresh asks Amazon for the user, then loads the product list from the server, then asks Amazon
 * for owned receipts and product data. The presenter keeps only the products Amazon returns data
 * for and pairs each with a held receipt by SKU before showing them. A successful purchase records
 * its receipt and runs the exchange at once: the server verifies the receipt, and only then is it
 * reported fulfilled to Amazon and dropped from the owned set. All Amazon responses arrive through
 * the shared PurchasingManager this presenter registers with when it is built.
 */
package app.bonus;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.obmenia.iap.amazon.Product;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.EmptyResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.api.WaiverApi;
import app.log.LogUtil;
import app.network.BaseCallback;
import app.report.EventTracker;
import billing.ListItem;
import check.Preconditions;
import retrofit2.Call;
import bonus.BonusPresenter;
import bonus.BonusSheetsView;

public class BonusSheetsPresenter implements PurchasingListener, BonusPresenter {

    private static final String LOG_TAG = "BonusSheetsPresenter";

    @NonNull
    private final BonusSheetsView view;

    /**
     * Products shown on screen, typed as ListItem but filled only with Product instances, since
     * each loop over it casts back to Product.
     */
    @NonNull
    private final List<ListItem> products;
    /**
     * Receipts Amazon reports as owned and not cancelled, plus receipts from successful purchases;
     * an entry is removed once its exchange is verified and fulfilled.
     */
    @NonNull
    private final Set<Receipt> receipts;

    /**
     * Amazon user id from the last successful user-data response; exchangeProduct sends it to the
     * server, so it is null until refreshItems has completed that step.
     */
    private String userId;

    public BonusSheetsPresenter(@NonNull BonusSheetsView view) {
        this.view = view;
        this.products = new ArrayList<>();
        this.receipts = new HashSet<>();
        // Registers with the shared manager so Amazon responses reach this presenter; onDestroy
        // must remove it, or the singleton keeps holding it and its view.
        PurchasingManager.getInstance().addListener(this);
    }

    /**
     * Resets every product's receipt and then attaches a held receipt whose SKU equals the product
     * id, so a product counts as owned exactly while a matching receipt is in the set, then
     * redraws the list.
     */
    private void combinePurchasedReceipt() {
        Preconditions.checks.check(receipts.size() > 0);

        LogUtil.debug(LOG_TAG, "[combinePurchasedReceipt]: receipts: " + receipts);
        LogUtil.debug(LOG_TAG, "[combinePurchasedReceipt]: products: " + products);

        for (ListItem l : products) {
            Product product = (Product) l;
            // Clearing first matters: a receipt removed after an exchange would otherwise stay
            // attached and keep the product marked as owned.
            product.receipt = null;
            for (Receipt r : receipts) {
                if (TextUtils.equals(product.id, r.getSku())) {
                    product.receipt = r;
                    break;
                }
            }
        }

        view.showProducts(products);
    }

    /**
     * Loads the product catalogue from the server; on success it replaces the product list and
     * asks Amazon for purchase updates and for data on the parsed SKUs, whose answers come back
     * later in the listener callbacks.
     */
    private void fetchProducts() {
        LogUtil.debug(LOG_TAG, "[fetchProducts]");
        WaiverApi.getProducts(new BaseCallback<Map<String, Map>>() {
            @Override
            public void onError(@NonNull Call<Map<String, Map>> call, @NonNull ErrorInfo errorInfo) {
                view.showError(errorInfo.getErrorMsg());
                // Ends the loading state started by refreshItems, because no Amazon product
                // response will follow this failure.
                view.hideLoading();
            }

            @Override
            public void onSuccess(@NonNull Call<Map<String, Map>> call, @NonNull Map<String, Map> response) {
                List<Product> products = parseProducts(response);
                sortProducts(products);
                // A set, so an id that appears on several server products is requested from Amazon
                // only once.
                Set<String> skus = new HashSet<>();
                for (Product product : products) {
                    skus.add(product.id);
                }

                BonusSheetsPresenter.this.products.clear();
                BonusSheetsPresenter.this.products.addAll(products);
                LogUtil.debug(LOG_TAG, "[fetchProducts] products: " + products);
                // Both calls only send requests; results come back through
                // onPurchaseUpdatesResponse and onProductDataResponse, each of which reruns
                // combinePurchasedReceipt on the current list.
                PurchasingManager.getInstance().getPurchaseUpdates();
                PurchasingManager.getInstance().getProductData(skus);
            }
        });
    }

    /**
     * Builds one Product per map value and ignores the keys; an entry whose Product.newInstance
     * throws is printed and left out, so an empty or fully invalid map gives an empty list.
     */
    private List<Product> parseProducts(Map<String, Map> map) {
        List<Product> products = new ArrayList<>();

        for (Map.Entry<String, Map> entry : map.entrySet()) {
            Product product;
            try {
                product = Product.newInstance(entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
                // Entries that cannot be parsed are skipped.
                continue;
            }
            products.add(product);
        }

        return products;
    }

    //////////////////////////////////////////////////////////////////////
    ///////////////////////// Interface methods //////////////////////////
    //////////////////////////////////////////////////////////////////////
    @Override
    public void refreshItems() {
        LogUtil.debug(LOG_TAG, "[refreshItems]");
        // Starts the refresh chain; the loading state is hidden again in onUserDataResponse on
        // failure, in fetchProducts on a server error, or in onProductDataResponse.
        view.showLoading();
        PurchasingManager.getInstance().getUserData();
    }

    @Override
    public void exchangeProduct(ListItem item) {
        // The product must already carry a receipt, because its receipt id is read below; after a
        // purchase, combinePurchasedReceipt attaches it before this is called.
        final Product product = (Product) item;

        view.showProgress(view.getContext().getString(R.string.exchanging_bonus_sheets));
        // The receipt is verified by the server first. If that call fails, the receipt is not
        // fulfilled and stays on the product, so it still counts as owned and buyProduct refuses
        // to buy it again.
        WaiverApi.verifyAmazonPurchase(userId, product.receipt.getReceiptId(), product.id, new BaseCallback<EmptyResponse>() {
            @Override
            public void onError(@NonNull Call<EmptyResponse> call, @NonNull ErrorInfo errorInfo) {
                view.hideProgress();
                view.showError(errorInfo.getErrorMsg());
            }

            @Override
            public void onSuccess(@NonNull Call<EmptyResponse> call, @NonNull EmptyResponse response) {
                // Fulfilment is sent to Amazon only after the server has accepted the receipt, and
                // the local copy is dropped so the rebuilt list shows the product as buyable
                // again.
                PurchasingManager.getInstance().consume(product.receipt.getReceiptId());
                receipts.remove(product.receipt);
                combinePurchasedReceipt();

                // For a product id sku1 the tag is exchange_sku1; start and success are both sent
                // here, after the exchange has already succeeded.
                String reportTag = "exchange_" + product.id;
                new EventTracker("BONUS_SHEETS").track(reportTag, "start").send();
                new EventTracker("BONUS_SHEETS").track(reportTag, "success").send();
                view.hideProgress();
                view.onProductExchanged(product);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {

    }

    @Override
    public void onDestroy() {
        PurchasingManager.getInstance().removeListener(this);
    }

    @Override
    public void buyProduct(ListItem item) {
        Product product = (Product) item;

        // A product with an attached receipt is owned but not yet exchanged, so a second purchase
        // is refused and an owned-purchase message is shown instead.
        if (product.receipt != null) {
            view.showError(view.getContext().getString(R.string.owned_purchase_tip));
            return;
        }

        String reportTag = "buy_" + product.id;
        new EventTracker("BONUS_SHEETS").track(reportTag, "start").send();
        new EventTracker("CLICK_BUY_BONUS").send();
        // Only sends the request; the outcome arrives later in onPurchaseResponse.
        PurchasingManager.getInstance().purchase(product.id);
    }

    ////////////////////////////////////////////////////////////////////////////
    ///////////////////////// PurchasingListener methods //////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        LogUtil.debug(LOG_TAG, "[onProductDataResponse] productDataResponse: " + response);
        // Hidden before the status is checked, so loading ends whatever the outcome.
        view.hideLoading();
        switch (status) {
            case SUCCESSFUL:
                LogUtil.debug(LOG_TAG, "onProductDataResponse: successful. The item data map in this response includes the valid SKUs");
                final Set<String> unavailableSkus = response.getUnavailableSkus();
                LogUtil.debug(LOG_TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");

                final Map<String, com.amazon.device.iap.model.Product> productData = response.getProductData();
                // Unavailable SKUs are taken out of the returned map, so the lookup below leaves
                // those products off the list.
                for (String sku : unavailableSkus) {
                    productData.remove(sku);
                }

                // Rebuilds the list from the server products, keeping only those Amazon has data
                // for and attaching that data; the result is sorted again before it replaces the
                // stored list.
                List<Product> products = new ArrayList<>();
                for (ListItem l : BonusSheetsPresenter.this.products) {
                    Product product = (Product) l;
                    com.amazon.device.iap.model.Product amazonProduct = productData.get(product.id);
                    if (amazonProduct == null) {
                        continue;
                    }
                    product.setAmazonProduct(amazonProduct);
                    products.add(product);
                }

                sortProducts(products);
                this.products.clear();
                this.products.addAll(products);
                combinePurchasedReceipt();
                view.showProducts(this.products);
                new EventTracker("BONUS_SHEETS").track("get_products", "success").send();
                break;

            case FAILED:
            case NOT_SUPPORTED:
                LogUtil.debug(LOG_TAG, "onProductDataResponse: failed, should retry request");
                new EventTracker("BONUS_SHEETS").track("get_products", "amazonError: " + status).send();
                view.showError("Fail to fetch products from Amazon, status: " + status);
                break;

            default:
                view.showError("Fail to fetch products from Amazon, status: unknown");
                break;
        }

    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {

        final String requestId = purchaseResponse.getRequestId().toString();
        // This local userId hides the field and is only logged; purchase responses never update
        // the stored user id.
        final String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        LogUtil.debug(LOG_TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");

        String errorMsg = null;
        switch (status) {
            case SUCCESSFUL:
                // The new receipt is added and combined first, so the matched product already has
                // its receipt set when exchangeProduct reads it.
                final Receipt receipt = purchaseResponse.getReceipt();
                receipts.add(receipt);
                combinePurchasedReceipt();

                // Finds the listed product whose id equals the receipt's SKU, which is then
                // exchanged straight away.
                Product purchaseProduct = null;
                for (ListItem item : products) {
                    Product product = (Product) item;
                    if (!TextUtils.equals(product.id, receipt.getSku())) {
                        continue;
                    }
                    purchaseProduct = product;
                    break;
                }
                exchangeProduct(purchaseProduct);

                break;
            case ALREADY_PURCHASED:
                LogUtil.debug(LOG_TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                errorMsg = "Already purchased, should never get here for a consumable.";
                break;
            case INVALID_SKU:
                LogUtil.debug(LOG_TAG, "onPurchaseResponse: invalid SKU! onProductDataResponse should have disabled buy button already.");
                errorMsg = "Invalid SKU";
                break;
            case FAILED:
            case NOT_SUPPORTED:
                LogUtil.debug(LOG_TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                errorMsg = "Fail to buy";
                break;
            default:
                errorMsg = "Unknown error";
                break;
        }

        // Only the non-successful branches set a message, so a successful purchase shows no error
        // here.
        if (errorMsg != null) {
            view.showError(errorMsg);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        LogUtil.debug(LOG_TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus()
                + ") userId (" + response.getUserData().getUserId() + ")");

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                // Replaces the held receipts with the non-cancelled ones in this response, so a
                // receipt cancelled on Amazon's side stops marking its product as owned.
                receipts.clear();
                for (final Receipt receipt : response.getReceipts()) {
                    if (receipt.isCanceled()) {
                        continue;
                    }

                    receipts.add(receipt);
                }

                //If a user has a large number of receipts, paginate by reissuing the getPurchaseUpdates requests by calling the method again
                //with the reset parameter set to false in order to get the next page with additional receipts.
                if (response.hasMore()) {
                    // Called on the service directly; the next page still comes back through the
                    // manager, as it is the registered listener.
                    PurchasingService.getPurchaseUpdates(false);
                }
                combinePurchasedReceipt();
                break;

            case FAILED:
            case NOT_SUPPORTED:
                LogUtil.debug(LOG_TAG, "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        LogUtil.debug(LOG_TAG, "[onUserDataResponse] userDataResponse: " + response);
        switch (status) {
            case SUCCESSFUL:
                // Stored for exchangeProduct; the catalogue is only fetched once a user is known.
                userId = response.getUserData().getUserId();
                fetchProducts();
                break;
            case FAILED:
            case NOT_SUPPORTED:
            default:
                // Every non-successful status lands here and ends the loading state started by
                // refreshItems.
                view.showError("You haven't login in Amazon App Store, please login");
                view.hideLoading();
                break;
        }
    }

    /**
     * Orders products by ascending price, using the price difference scaled by 100 and cut to an
     * int; for prices 0.99 and 1.99, compare gives (int)(-1.0 * 100) = -100, so 0.99 comes first.
     */
    private void sortProducts(List<Product> products) {
        Collections.sort(products, new Comparator<Product>() {
            @Override
            public int compare(Product p1, Product p2) {
                return (int) ((p1.price - p2.price) * 100.0);
            }
        });
    }
}
