/*
 * Runs WaiverApi calls against a BackendServer started for each test and signed in as a seeded
 * owner account. The helper answer turns each callback-style call into a plain value by polling
 * the main looper until a result arrives. One test reads the products answer through the store
 * library's Product. The other exchanges a Google purchase and an Amazon receipt, reads the
 * account's bonus after each, and checks that a repeated Google exchange is refused.
 */
package iap;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.obmenia.iap.google.model.Product;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.accountinfo.GetAccountInfoResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.api.WaiverApi;
import app.network.BaseCallback;
import backend.BackendServer;
import retrofit2.Call;
import testing.AppTesting;

/**
 * Jobs 12.1, 12.3, 12.5: the store's products as the bonus-sheets screen reads them, and a
 * purchase's receipt exchanged for its sheets once, from Google and from Amazon.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseExchangeTest {
    /**
     * Started in signIn and stopped in stopBackend, so every test begins from the backend's seeded
     * state.
     */
    private BackendServer backend;

    @Before
    public void signIn() throws Exception {
        // Port 0 asks for any free port. pointAt aims the app's API client at this backend, and
        // signIn stores the token that the app's calls then send.
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** What reached the callback of a facade call: the answer, or the error's message. */
    private static <T> Object answer(Consumer<BaseCallback<T>> call) throws InterruptedException {
        // Holds whichever arrived first, the response or the error message. await polls for it for
        // at most 10 s, so a call that never calls back makes answer return null.
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(new BaseCallback<T>() {
            @Override
            public void onSuccess(@NonNull Call<T> c, @NonNull T response) {
                outcome.set(response);
            }

            @Override
            public void onError(@NonNull Call<T> c, @NonNull ErrorInfo error) {
                outcome.set(error.getErrorMsg());
            }
        });
        AppTesting.await(() -> outcome.get() != null);
        return outcome.get();
    }

    private int bonus() throws InterruptedException {
        // Fetches the account info and reads its bonus count, the number of sheets the exchange
        // assertions track.
        return ((GetAccountInfoResponse) PurchaseExchangeTest.<GetAccountInfoResponse>answer(WaiverApi::getAccountInfo)).bonus;
    }

    @Test
    public void productsAreReadAsTheStoreScreenReadsThem() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Map> products = (Map<String, Map>) PurchaseExchangeTest.<Map<String, Map>>answer(WaiverApi::getProducts);

        // Builds a Product from one product's map; its id and name come from that map.
        Product product = Product.newInstance(products.get("sheets_50"));
        assertEquals("bonus_sheets_50", product.id);
        assertEquals("50 bonus sheets", product.name);
    }

    @Test
    public void receiptGivesItsSheetsOnce() throws Exception {
        // A Google purchase of bonus_sheets_50, with order GPA.1 and token token-1, exposing its
        // original JSON and signature as the billing library hands them over.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"bonus_sheets_50\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}", "signed");
        // The seeded account starts with 10 bonus sheets.
        assertEquals(10, bonus());

        // The raw BaseCallback cast lets the generic callback fit whatever type
        // verifyGooglePurchase takes. Only the bonus afterwards is checked, not the answer itself.
        PurchaseExchangeTest.<Object>answer(cb -> WaiverApi.verifyGooglePurchase(purchase.getOriginalJson(), purchase.getSignature(), (BaseCallback) cb));
        // 10 + 50 = 60 after the first exchange.
        assertEquals(60, bonus());
        // Sending the same receipt a second time comes back as an error with this message.
        assertEquals("This purchase was already exchanged for sheets", PurchaseExchangeTest.<Object>answer(
                cb -> WaiverApi.verifyGooglePurchase(purchase.getOriginalJson(), purchase.getSignature(), (BaseCallback) cb)));

        // The Amazon receipt for bonus_sheets_200 adds 200 more: 60 + 200 = 260.
        PurchaseExchangeTest.<Object>answer(cb -> WaiverApi.verifyAmazonPurchase("amzn-user", "receipt-1", "bonus_sheets_200", (BaseCallback) cb));
        assertEquals(260, bonus());
    }
}
