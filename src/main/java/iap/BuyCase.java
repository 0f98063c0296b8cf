/*
 * Runs one in-app purchase for a single SKU. After start() connects, onReady queries the inapp
 * purchases already held and launches the purchase flow only when none contains skuId. Results
 * reach the listener on the UI thread through notifyPurchased or reportError, which also logs each
 * failure. A setup failure, a query error, an owned SKU and a non-zero billing response all end in
 * listener.onError with a null throwable.
 */
package iap;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.obmenia.iap.google.GoogleIapStrategy;
import com.obmenia.waiverforever.utils.Callback2;

import app.ui.ThreadUtils;

import app.log.LogUtil;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BuyCase extends IapCase {

    private final Activity activity;
    private final String skuId;
    private final String purchaseTag;
    private final Callback2<Purchase> listener;

    public BuyCase(Activity activity,
                   @NonNull GoogleIapStrategy billingWrapper,
                   @NonNull String tag,
                   @NonNull String skuId,
                   Callback2<Purchase> listener) {
        super(billingWrapper);
        this.activity = activity;
        // Takes the form tag@skuId@random UUID, for example shop@gold@ followed by a new UUID, so
        // it differs for each instance.
        this.purchaseTag = tag + "@" + skuId + "@" + UUID.randomUUID();
        this.skuId = skuId;
        this.listener = listener;
    }

    /**
     * The first purchase whose getSkus() contains skuId counts as owned. With none, or an empty list,
     * null is passed on. Query errors go to reportError, not to the listener's onError.
     */
    private void checkIfHasBought(final Callback2<Purchase> listener) {
        logInfo("[checkIfHasBought]");
        strategy.queryPurchases("inapp", new Callback2<List<Purchase>>() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                Purchase owned = null;
                for (Purchase purchase : purchases) {
                    if (purchase.getSkus().contains(skuId)) {
                        owned = purchase;
                        break;
                    }
                }
                logInfo("[checkIfHasBought], success, hasBought: " + (owned != null));
                listener.onSuccess(owned);
            }

            @Override
            public void onError(String code, String step, Throwable throwable) {
                // The strategy's step string goes in as the message part of the report.
                reportError("checkIfHasBought", code, step);
            }
        });
    }

    private void doBuy() {
        logInfo("[doBuy] start");

        strategy.launchPurchaseFlow(activity, "inapp", skuId, this::onBuyResult);
    }

    private void onBuyResult(BillingResult billingResult, List<Purchase> purchases) {
        // Response code 0 counts as success, and only the first purchase in the list is reported,
        // so that list must not be empty then. Any other code is turned into readable text by the
        // strategy before it is reported.
        if (billingResult.getResponseCode() == 0) {
            logInfo("[doBuy], success");
            notifyPurchased(purchases.get(0));
        } else {
            String step = "doBuy";
            String code = String.valueOf(billingResult.getResponseCode());
            String msg = GoogleIapStrategy.responseCodeToString(billingResult.getResponseCode());
            reportError(step, code, msg);
        }
    }

    /**
     * Takes step, code, msg, while notifyFailure takes code, step, msg. For example
     * ("checkIfHasBought", "", "you have owned this product") reaches the listener as code "" and
     * message "[checkIfHasBought] you have owned this product".
     */
    private void reportError(String step, String code, String msg) {
        logError(String.format(Locale.ENGLISH, "%s error, code: %s, msg: %s", step, code, msg));

        Runnable r = () ->
                BuyCase.this.notifyFailure(code, step, msg);
        ThreadUtils.runOnUiThread(r);
    }

    private void notifyFailure(String code, String step, String msg) {
        listener.onError(code, String.format(Locale.ENGLISH, "[%s] %s", step, msg), null);
    }

    private void notifySuccess(Purchase purchase) {
        listener.onSuccess(purchase);
    }

    /**
     * Prefixes each debug line with the SKU so log entries from parallel purchases can be told
     * apart.
     */
    private void logInfo(String msg) {
        LogUtil.debug("Iap-BuyCase", String.format(Locale.ENGLISH, "skuId: %s, %s", skuId, msg));
    }

    private void logError(String msg) {
        LogUtil.error("Iap-BuyCase", String.format(Locale.ENGLISH, "skuId: %s, %s", skuId, msg));
    }

    private void notifyPurchased(Purchase purchase) {
        Runnable r =
                () -> BuyCase.this.notifySuccess(purchase);
        ThreadUtils.runOnUiThread(r);
    }

    @Override
    protected void onFailure(String code, String msg, Throwable t) {
        // Connection failures are reported under the step name setup.
        final String step = "setup";
        reportError(step, code, msg);
    }

    @Override
    protected void onReady() {
        Callback2<Purchase> callback = new Callback2<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                // Null means the SKU is not owned yet, so the purchase flow starts. Otherwise the
                // flow is skipped and an error is reported.
                if (purchase == null) {
                    doBuy();
                } else {
                    reportError("checkIfHasBought", "", "you have owned this product");
                }
            }

            // Stays empty because checkIfHasBought sends its query errors to reportError and never
            // calls this.
            @Override
            public void onError(String code, String step, Throwable throwable) {
            }
        };
        checkIfHasBought(callback);
    }
}
