/*
 * Checks a purchase with the backend and then consumes it through the billing strategy. Once
 * start() has connected, onReady sends the purchase's original JSON and signature to
 * WaiverApi.verifyGooglePurchase. Only a success there leads to consumePurchase with the purchase
 * token. Every outcome reaches the listener on the UI thread after hideLoading. A success hands
 * back the same purchase; failures pass a code and a "[step] message" text with a null throwable.
 */
package iap;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.obmenia.iap.google.GoogleIapStrategy;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.EmptyResponse;
import com.obmenia.waiverforever.utils.Callback2;

import app.ui.ThreadUtils;

import java.util.Locale;

import app.network.BaseCallback;

import app.api.WaiverApi;

import app.log.LogUtil;

import retrofit2.Call;

public class ConsumeCase extends IapCase {

    private final Purchase purchase;
    private final Callback2<Purchase> listener;

    public ConsumeCase(@NonNull GoogleIapStrategy iapStrategy,
                       @NonNull Purchase p,
                       @NonNull Callback2<Purchase> listener) {
        super(iapStrategy);
        this.purchase = p;
        this.listener = listener;
    }

    private void consume() {
        logInfo("[consume] start");

        strategy.consumePurchase(purchase.getPurchaseToken(), new Callback2<String>() {
            @Override
            public void onSuccess(String s) {
                logInfo("[consume], success");
                notifyConsumed();
            }

            @Override
            public void onError(String code, String step, Throwable throwable) {
                // The strategy's step string becomes the message, so the listener sees "[consume]
                // " followed by that step.
                notifyFailure("consume", code, step);
            }
        });
    }

    private void notifyFailure(String step, String code, String msg) {
        logError(String.format(Locale.ENGLISH, "%s error, code: %s, msg: %s", step, code, msg));
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                listener.onError(code, String.format(Locale.ENGLISH, "[%s] %s", step, msg), null);
            }
        });
    }

    private void validate(final Callback2<Boolean> callback) {
        logInfo("[validate] start");
        // Backend errors are reported with the fixed code -1 and the text from ErrorInfo; the
        // callback is called only on success, with TRUE.
        WaiverApi.verifyGooglePurchase(purchase.getOriginalJson(), purchase.getSignature(),
                new BaseCallback<EmptyResponse>() {
                    @Override
                    public void onSuccess(@NonNull Call<EmptyResponse> call, @NonNull EmptyResponse response) {
                        logInfo("[validate] success");
                        callback.onSuccess(Boolean.TRUE);
                    }

                    @Override
                    public void onError(@NonNull Call<EmptyResponse> call, @NonNull ErrorInfo errorInfo) {
                        notifyFailure("validate", "-1", errorInfo.getErrorMsg());
                    }
                });
    }

    private void logInfo(String msg) {
        // The value printed after "skuId:" is the purchase token.
        LogUtil.debug("Iap-ConsumeCase",
                String.format(Locale.ENGLISH, "skuId: %s, %s", purchase.getPurchaseToken(), msg));
    }

    private void logError(String msg) {
        LogUtil.error("Iap-ConsumeCase",
                String.format(Locale.ENGLISH, "skuId: %s, %s", purchase.getPurchaseToken(), msg));
    }

    private void notifyConsumed() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                listener.onSuccess(purchase);
            }
        });
    }

    @Override
    protected void onFailure(String code, String msg, Throwable t) {
        // Connection failures are reported with the literal step name "step".
        final String step = "step";
        notifyFailure(step, code, msg);
    }

    @Override
    protected void onReady() {
        validate(new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                consume();
            }

            // Not reached, since validate sends its errors to notifyFailure directly.
            @Override
            public void onError(String code, String step, Throwable throwable) {
            }
        });
    }
}
