/*
 * Drives the bonus-sheet store against a local backend on both store paths. For Google Play, the
 * test registers the Play Store package and swaps GoogleIapStrategy's static billingClient for
 * PaidPlay through reflection. It saves the client seen at sign-in and puts it back in
 * closeScreens, so a swap never reaches the next test. For the Amazon path, the test calls the
 * SDK's registered listener with built responses. It counts the app's SDK requests from log lines.
 * The backend's bonus balance, read through get_account_info, is the check on each exchange.
 */
package com.obmenia.waiverforever.bonussheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.JsonParser;
import com.obmenia.iap.google.GoogleIapStrategy;
import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.rn.tab.AccountUsageFragment;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.waivermanager.SheetLimitReachedDialogActivity;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import backend.BackendServer;
import testing.AppTesting;
import testing.Screens;

/**
 * The bonus-sheet store, opened from Account → Usage (12.7), from the console's prompt about a
 * purchase not yet exchanged (12.6) and from the sheet-limit notice (12.8). On Google Play: without
 * a store account Play answers unavailable; with one (the test's PaidPlay) the store lists the
 * backend's products Play sells (12.1), a purchase is verified by the backend, then consumed (12.4,
 * 12.5), and an owned one is exchanged, never bought again. Without the Play Store the Amazon
 * Appstore SDK serves the store, and the test plays the Appstore's answers (not on this machine)
 * to the listener the app registered with the SDK: a Buy is refused while a receipt awaits its
 * exchange, else it reaches the SDK's purchase (12.2); the receipt is fulfilled only once the
 * backend has exchanged it for the product's sheets, not when it refuses it (12.3).
 */
@RunWith(RobolectricTestRunner.class)
public class BonusSheetsActivityTest {
    /**
     * Each activity opened through open is tracked here and closed in closeScreens.
     */
    private final Screens screens = new Screens();
    private BackendServer backend;
    /**
     * The access token from signing in, reused for direct backend calls and compared with the
     * limit page's query.
     */
    private String token;
    /**
     * The billing client in place before any test swaps it, restored after each test because the
     * field is static.
     */
    private BillingClient unpaid;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        token = AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        unpaid = ReflectionHelpers.getStaticField(GoogleIapStrategy.class, "billingClient");
    }

    @After
    public void closeScreens() {
        screens.close();
        ReflectionHelpers.setStaticField(GoogleIapStrategy.class, "billingClient", unpaid);
        backend.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = screens.open(type, intent);
        // Draining the main looper runs the work the activity posts at start, such as store
        // queries, before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Registering the com.android.vending package makes the Play Store appear installed; tests
        // that skip this get the Amazon path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    /** Google Play with a store account, where the test's purchases are paid. */
    private static PaidPlay paidPlay() throws JSONException {
        installPlayStore();
        PaidPlay play = new PaidPlay();
        // Only the 50-sheet pack is listed, and querySkuDetailsAsync answers just listed SKUs that
        // were asked for, so Play offers one product.
        play.listed.add(new SkuDetails("{\"productId\":\"bonus_sheets_50\",\"type\":\"inapp\",\"price\":\"$9.99\"}"));
        // The swap has to happen before the store opens, as the store asks the billing client for
        // products when it starts.
        ReflectionHelpers.setStaticField(GoogleIapStrategy.class, "billingClient", play);
        return play;
    }

    /** More → Account → Usage → Buy bonus sheets, then the store it opens. */
    private BonusSheetsActivity openStoreFromUsage() throws InterruptedException {
        FragmentActivity host = open(FragmentActivity.class, null);
        // commitNow attaches the fragment at once, so its views exist when the wait below reads
        // them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountUsageFragment()).commitNow();
        // The usage text is filled from the backend, and the buy row is clicked only after it
        // arrives.
        AppTesting.await(() -> ((TextView) host.findViewById(R.id.tv_usage)).length() > 0);
        host.findViewById(R.id.ll_buy_bonus).performClick();
        // Robolectric records the click's intent but does not start the activity, so the test
        // opens it from that intent.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BonusSheetsActivity.class.getName(), store.getComponent().getClassName());
        return open(BonusSheetsActivity.class, store);
    }

    private static RecyclerView rows(Activity store) {
        return store.findViewById(R.id.rv);
    }

    private static TextView text(Activity store, int row, int id) {
        // The view holder is null for a row not laid out, so callers wait for the row count first.
        return rows(store).findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private int bonus() throws Exception {
        // Reads the bonus field straight from the backend with the signed-in token, independent of
        // what the app shows.
        String info = AppTesting.call(backend, "POST", "api/v1/get_account_info", null, "token=" + token);
        return JsonParser.parseString(info).getAsJsonObject().get("bonus").getAsInt();
    }

    /** The listener the Amazon SDK hands the Appstore's answers to (the app's registration). */
    private static PurchasingListener appstore() {
        return com.amazon.device.iap.internal.d.e().a();
    }

    /**
     * The same Appstore user appears in every simulated answer; its id matches the receipt posted
     * to the backend in the refusal test.
     */
    private static final UserData AMAZON_USER = new UserDataBuilder().setUserId("amzn-user-1").setMarketplace("US").build();

    private static Receipt receipt(String id, String sku) {
        return new ReceiptBuilder().setReceiptId(id).setSku(sku).setProductType(ProductType.CONSUMABLE).setPurchaseDate(new Date()).build();
    }

    /** How many times the app called the SDK's request (the SDK logs each call). */
    private static long sdkCalls(String request) {
        // Counts log lines under that tag ending in ": " plus the request name, for example one
        // ending ": sendPurchaseRequest". The log grows through the test, so the count is
        // cumulative.
        return ShadowLog.getLogsForTag("Kiwi").stream().filter(log -> log.msg.endsWith(": " + request)).count();
    }

    private static void ownedOnAppstore(Receipt... receipts) {
        // A successful answer with hasMore false gives the complete owned list; calling it with no
        // receipts reports nothing owned.
        appstore().onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId()).setUserData(AMAZON_USER)
                .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setReceipts(List.of(receipts)).setHasMore(false).build());
    }

    /** The store opened without the Play Store: the Appstore's user, then its listing of both products. */
    private BonusSheetsActivity openAmazonStore(Receipt... owned) throws InterruptedException {
        BonusSheetsActivity store = openStoreFromUsage();
        // The user is answered first; the app then asks for product data, and the wait holds until
        // it has.
        appstore().onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(AMAZON_USER).build());
        AppTesting.await(() -> sdkCalls("sendGetProductDataRequest") > 0);
        Map<String, com.amazon.device.iap.model.Product> listed = new HashMap<>();
        // The price depends on the SKU suffix: bonus_sheets_50 gets $9.99 and bonus_sheets_200
        // gets $29.99.
        for (String sku : List.of("bonus_sheets_50", "bonus_sheets_200")) {
            listed.put(sku, new ProductBuilder().setSku(sku).setProductType(ProductType.CONSUMABLE).setPrice(sku.endsWith("50") ? "$9.99" : "$29.99")
                    .setTitle(sku).setDescription(sku).setSmallIconUrl("https://example.test/" + sku).build());
        }
        appstore().onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL).setProductData(listed).setUnavailableSkus(new HashSet<>()).build());
        // Owned receipts arrive after the listing, and the looper is drained so both rows are laid
        // out before the count check.
        ownedOnAppstore(owned);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(store).getChildCount());
        return store;
    }

    @Test
    public void amazonBuyIsRefusedWhileAReceiptAwaitsItsExchange() throws Exception {
        BonusSheetsActivity store = openAmazonStore();
        // Row 0 is the 50-sheet pack, showing its price while no receipt is pending.
        TextView buy = text(store, 0, R.id.btn_action);
        assertEquals("$9.99", buy.getText().toString());

        // A purchase made on another device comes in just as the user taps Buy, before the rows redraw.
        ownedOnAppstore(receipt("amzn-receipt-1", "bonus_sheets_50"));
        buy.performClick();

        assertEquals(store.getString(R.string.owned_purchase_tip), ShadowToast.getTextOfLatestToast());
        // Zero logged purchase requests shows the click never reached the SDK.
        assertEquals(0, sdkCalls("sendPurchaseRequest"));
    }

    @Test
    public void amazonPurchaseIsExchangedForItsSheetsThenFulfilled() throws Exception {
        BonusSheetsActivity store = openAmazonStore();
        text(store, 0, R.id.btn_action).performClick();
        // The click reaches the SDK's purchase request right away, inside performClick.
        assertEquals(1, sdkCalls("sendPurchaseRequest"));

        appstore().onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId()).setUserData(AMAZON_USER)
                .setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL).setReceipt(receipt("amzn-receipt-1", "bonus_sheets_50")).build());
        // Right after the purchase answer no fulfillment has been sent; it follows only once the
        // backend exchange returns, which the wait covers.
        assertEquals(0, sdkCalls("sendNotifyFulfillment"));
        AppTesting.await(() -> sdkCalls("sendNotifyFulfillment") > 0);

        assertEquals(60, bonus());
        assertEquals(1, sdkCalls("sendNotifyFulfillment"));
        // Once fulfilled, the receipt no longer awaits exchange, so row 0 shows its price again.
        assertEquals("$9.99", text(store, 0, R.id.btn_action).getText().toString());
    }

    @Test
    public void amazonReceiptTheBackendRefusesIsNotFulfilled() throws Exception {
        // The backend already exchanged this receipt; the Appstore still lists it, never fulfilled.
        AppTesting.call(backend, "POST", "api/v3/products/IAPReceiptReceived", token,
                "{\"platform\":\"Amazon\",\"receipt\":{\"user_id\":\"amzn-user-1\",\"receipt_id\":\"amzn-receipt-1\",\"product_id\":\"bonus_sheets_50\"}}");
        BonusSheetsActivity store = openAmazonStore(receipt("amzn-receipt-1", "bonus_sheets_50"));
        TextView exchange = text(store, 0, R.id.btn_action);
        // A receipt the Appstore still owns makes the row offer Exchange instead of a price.
        assertEquals(store.getString(R.string.exchange), exchange.getText().toString());

        exchange.performClick();
        AppTesting.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("This purchase was already exchanged for sheets", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sdkCalls("sendNotifyFulfillment"));
        // The balance of 60 comes from the direct post above; the refused second exchange adds
        // nothing and sends no fulfillment.
        assertEquals(60, bonus());
    }

    @Test
    public void playWithoutAStoreAccountAnswersUnavailable() throws Exception {
        // The Play Store is installed but the billing client is not swapped, so the app keeps the
        // one it had at sign-in.
        installPlayStore();

        BonusSheetsActivity store = openStoreFromUsage();
        AppTesting.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("billing unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(store).getAdapter().getItemCount());
    }

    @Test
    public void productPlaySellsIsBoughtThenExchangedForItsSheets() throws Exception {
        PaidPlay play = paidPlay();
        BonusSheetsActivity store = openStoreFromUsage();
        // One row, because Play returns only the SKU it lists among those the backend asked about.
        AppTesting.await(() -> rows(store).getChildCount() == 1);
        // Play sells only the 50-sheet pack of the backend's two.
        assertEquals("50 bonus sheets", text(store, 0, R.id.tv_name).getText().toString());
        assertEquals("$9.99", text(store, 0, R.id.btn_action).getText().toString());

        text(store, 0, R.id.btn_action).performClick();
        AppTesting.await(() -> !play.consumed.isEmpty());
        // The exchange's progress dialog shows first; the purchase's message follows it.
        String bought = store.getString(R.string.iap_f_buy_success, "50 bonus sheets");
        // The exchange's progress dialog is the latest alert first, so the wait lasts until the
        // latest showing alert carries the purchase message.
        AppTesting.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && bought.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        assertEquals(bought, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(60, bonus());
        // Consuming removed the purchase, so nothing stays owned to be exchanged again.
        assertTrue(play.owned.isEmpty());
    }

    @Test
    public void ownedPurchaseIsExchangedNotBoughtAgain() throws Exception {
        PaidPlay play = paidPlay();
        // Owned before the store opens, so queryPurchasesAsync reports it when the store starts.
        play.owned.add(PaidPlay.purchase("bonus_sheets_50", "token-9"));
        BonusSheetsActivity store = openStoreFromUsage();
        AppTesting.await(() -> rows(store).getChildCount() == 1);
        TextView exchange = text(store, 0, R.id.btn_action);
        assertEquals(store.getString(R.string.exchange), exchange.getText().toString());

        exchange.performClick();
        AppTesting.await(() -> !play.consumed.isEmpty());

        // Only token-9 was consumed; a new purchase would have been made as token-1, since one
        // purchase was owned at the time.
        assertEquals(List.of("token-9"), play.consumed);
        assertEquals(60, bonus());
    }

    @Test
    public void consoleOffersToExchangeAPurchaseNotYetExchanged() throws Exception {
        // The console asks Play for owned purchases when it opens, and an unexchanged one brings
        // up the prompt.
        paidPlay().owned.add(PaidPlay.purchase("bonus_sheets_50", "token-9"));
        AppConsoleActivity console = open(AppConsoleActivity.class, null);
        AppTesting.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && console.getString(R.string.has_owned_purchase_tip).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = null;
        // Drains every started intent and keeps the last, which is the one the prompt's positive
        // button started.
        for (Intent next; (next = shadowOf(console).getNextStartedActivity()) != null; ) store = next;
        assertEquals(BonusSheetsActivity.class.getName(), store.getComponent().getClassName());
    }

    @Test
    public void sheetLimitNoticeLeadsToThePlansLimitPageOrTheStore() throws Exception {
        // The notice's positive button leads to the store; the negative button tested below opens
        // the limit page with the account's name and token.
        open(SheetLimitReachedDialogActivity.class, null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.buy_bonus_sheets), notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.net.Uri page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        // On failure the assertion message shows the whole URI.
        assertTrue(page.toString(), page.getPath().endsWith("/page/appLimitReached/sheet_limit"));
        assertEquals("owner@harbor-kayaks.test", page.getQueryParameter("username"));
        assertEquals(token, page.getQueryParameter("access_token"));
    }

    /**
     * Google Play with a store account (test-only: it makes the test's purchases paid): it sells
     * the products listed at their prices, keeps the purchases owned until they are consumed.
     */
    static class PaidPlay extends BillingClient {
        /**
         * Response code 0 is the Play Billing code for OK; every call that succeeds answers with
         * it.
         */
        private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();
        final List<SkuDetails> listed = new ArrayList<>();
        final List<Purchase> owned = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();
        /**
         * Holds the SKUs from the latest product query and is empty before any query, when
         * launchBillingFlow would fail on get(0).
         */
        private List<String> asked = Collections.emptyList();

        static Purchase purchase(String sku, String token) throws JSONException {
            // The order id is built from the token, so token-9 gives order GPA.token-9.
            return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":1}", "signed");
        }

        @Override
        public int getConnectionState() {
            // 2 is the Play Billing connection state CONNECTED.
            return 2;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            // Setup completes synchronously, so the app's connection callback runs inside
            // startConnection.
            listener.onBillingSetupFinished(OK);
        }

        @Override
        public void endConnection() {
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return OK;
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            asked = params.getSkusList();
            // Only SKUs that are both listed and asked about come back; asking for the 50 and 200
            // packs with only the 50 listed returns one detail.
            listener.onSkuDetailsResponse(OK, listed.stream().filter(details -> asked.contains(details.getSku())).collect(Collectors.toList()));
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
            // The app gets a copy, so later changes to owned do not alter a list it already holds.
            listener.onQueryPurchasesResponse(OK, new ArrayList<>(owned));
        }

        /** Buys the product last asked about, as the app asks about the one it buys first. */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            try {
                // The token comes from the number of owned purchases, so the first purchase with
                // nothing owned is token-0.
                Purchase bought = purchase(asked.get(0), "token-" + owned.size());
                owned.add(bought);
                // The update goes straight to the strategy's singleton listener before the billing
                // flow returns, as though Play had finished the purchase.
                GoogleIapStrategy.INSTANCE.onPurchasesUpdated(OK, new ArrayList<>(List.of(bought)));
                return OK;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            consumed.add(params.getPurchaseToken());
            // Consuming records the token, drops every owned purchase with that token, then
            // answers OK with it.
            owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
            listener.onConsumeResponse(OK, params.getPurchaseToken());
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            // These four calls throw, so any test whose code reaches one of them fails at once.
            throw new UnsupportedOperationException();
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
            throw new UnsupportedOperationException();
        }
    }
}
