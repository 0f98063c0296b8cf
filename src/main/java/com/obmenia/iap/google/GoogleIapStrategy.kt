/*
 * Wraps a single Play Billing client for in-app purchases: connecting, querying purchases and
 * product details, launching purchase flows and consuming purchases. Asynchronous billing results
 * are turned into Callback2 success or error calls, with errors carrying the numeric code and a
 * readable name from responseCodeToString. Callers of ensureConnected queue in a shared list until
 * the client's setup listener reports, then all are answered at once. Purchase updates from the
 * client reach whichever listener the most recent launchPurchaseFlow stored after a successful
 * product lookup.
 */
package com.obmenia.iap.google

import android.app.Activity
import app.log.LogUtil
import app.ui.AppContext
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.querySkuDetails
import com.obmenia.waiverforever.utils.Callback2
import com.obmenia.waiverforever.utils.PackageUtil
import iap.QueryPurchasesCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strategy.IapStrategy

object GoogleIapStrategy: PurchasesUpdatedListener, IapStrategy {
    /**
     * Exposes the object itself as a static field so Java code can reach it.
     */
    @JvmField val instance = this
    /**
     * Built once in init with this object registered as the purchases listener, so every purchase
     * update enters through onPurchasesUpdated.
     */
    private var billingClient: BillingClient
    /**
     * Callers waiting for setup to finish; guarded by its own monitor in both ensureConnected and
     * BillingSetupListener.
     */
    private val pendingConnectionCallbacks = mutableListOf<Callback2<Unit>>()
    private var purchaseUpdateListener: PurchasesUpdatedListener? = null

    init {
        billingClient = BillingClient.newBuilder(AppContext.getApplication()).setListener(this).enablePendingPurchases().build()
    }

    override fun isPlayStoreInstalled(): Boolean {
        return PackageUtil.isPackageInstalled(AppContext.getApplication(), "com.android.vending")
    }

    /**
     * Forwards client updates; if no purchase flow has stored a listener yet, the update is
     * dropped.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        purchaseUpdateListener?.onPurchasesUpdated(billingResult, purchases)
    }

    /**
     * When already connected, the callback runs at once on the calling thread; otherwise it runs
     * later from the setup listener.
     */
    fun ensureConnected(callback: Callback2<Unit>) {
        val shouldConnect: Boolean
        if (isConnected()) {
            callback.onSuccess(Unit)
        } else {
            // Only the first waiting caller starts the connection; the others are notified with it.
            synchronized(pendingConnectionCallbacks) {
                // Example: callers A and B arrive before setup finishes, so A sees an empty list
                // and starts the connection while B only queues. Both are answered when setup
                // reports.
                shouldConnect = pendingConnectionCallbacks.isEmpty()
                pendingConnectionCallbacks.add(callback)
            }
            if (shouldConnect) {
                billingClient.startConnection(BillingSetupListener())
            }
        }
    }

    fun consumePurchase(purchaseToken: String, listener: Callback2<String>) {
        // Consumption suspends, so it runs on an IO coroutine, and the listener is called from
        // that background thread.
        CoroutineScope(Dispatchers.IO).launch {
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
            val result = billingClient.consumePurchase(consumeParams)
            // A code of 0 is the library's OK; any other value becomes an error with its string
            // name.
            if (result.billingResult.responseCode != 0) {
                listener.onError(
                    result.billingResult.responseCode.toString(),
                    responseCodeToString(result.billingResult.responseCode),
                    null
                )
            } else {
                listener.onSuccess(result.purchaseToken)
            }
        }
    }

    override fun checkHasPurchases(block: (Boolean) -> Unit) {
        // PurchaseCheckListener reduces the query's result to a boolean for the block.
        QueryPurchasesCase(this, PurchaseCheckListener(block)).start()
    }

    fun queryPurchases(skuType: String, listener: Callback2<List<Purchase>>) {
        billingClient.queryPurchasesAsync(skuType) { result, purchases ->
            handlePurchasesResult(listener, result, purchases)
        }
    }

    /**
     * Details and errors go to the listener through handleSkuDetailsResult.
     */
    fun querySkuDetails(skuType: String, skuIds: List<String>, listener: Callback2<List<SkuDetails>>) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuIds)
            .setType(skuType)
            .build()
        billingClient.querySkuDetailsAsync(params) { result, details ->
            handleSkuDetailsResult(listener, result, details)
        }
    }

    // Connection state 2 is CONNECTED.
    fun isConnected(): Boolean {
        return billingClient.connectionState == 2
    }

    fun launchPurchaseFlow(activity: Activity, skuType: String, skuId: String, listener: PurchasesUpdatedListener?) {
        // Looks up the single product first, because launching a billing flow needs its details
        // object.
        CoroutineScope(Dispatchers.IO).launch {
            val params = SkuDetailsParams.newBuilder()
            with(params) {
                setType(skuType)
                setSkusList(ArrayList<String>().apply { add(skuId) })
            }
            val skuDetailsResult = billingClient.querySkuDetails(params.build())
            if (skuDetailsResult.billingResult.responseCode != 0) {
                // Lookup failures reach the listener directly with a null purchase list, and no
                // billing flow is started.
                listener?.onPurchasesUpdated(skuDetailsResult.billingResult, null)
            } else {
                // Stored before launching so the purchase result, which arrives through
                // onPurchasesUpdated, reaches this listener.
                purchaseUpdateListener = listener
                val skuDetail = skuDetailsResult.skuDetailsList!![0]
                val billingParams = BillingFlowParams.newBuilder()
                val result =
                    billingClient.launchBillingFlow(activity, billingParams.setSkuDetails(skuDetail).build())

                // Only a failed launch is reported here; a successful one reports later through
                // the client's purchase updates.
                if (result.responseCode != 0) {
                    listener?.onPurchasesUpdated(result, null)
                }
            }
        }
    }

    /**
     * Example: 7 maps to "item_already_owned". Any code not listed, including 0, maps to "unknown
     * error".
     */
    @JvmStatic
    fun responseCodeToString(responseCode: Int): String =
        when (responseCode) {
            -3 -> "service_timeout"
            -2 -> "feature_not_supported"
            -1 -> "service_disconnected"
            1 -> "user_canceled"
            2 -> "service_unavailable"
            3 -> "billing unavailable"
            4 -> "item_unavailable"
            5 -> "developer_error"
            6 -> "error"
            7 -> "item_already_owned"
            8 -> "item_not_owned"
            else -> "unknown error"
        }

    /**
     * Passes the list through unchanged on OK; on any other code it sends the numeric code as text
     * plus its readable name.
     */
    private fun handlePurchasesResult(
        listener: Callback2<List<Purchase>>,
        result: BillingResult,
        purchases: MutableList<Purchase>
    ) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            listener.onSuccess(purchases)
        } else {
            listener.onError(
                result.responseCode.toString(),
                responseCodeToString(result.responseCode),
                null
            )
        }
    }

    /**
     * Mirrors handlePurchasesResult for product details, passing the library's list to onSuccess
     * as given.
     */
    private fun handleSkuDetailsResult(
        listener: Callback2<List<SkuDetails>>,
        result: BillingResult,
        skuDetails: MutableList<SkuDetails>?
    ) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            listener.onSuccess(skuDetails)
        } else {
            listener.onError(result.responseCode.toString(), responseCodeToString(result.responseCode), null)
        }
    }

    private class BillingSetupListener : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            LogUtil.debug(
                "IapHelper",
                "[onBillingSetupFinished] code: ${billingResult.responseCode}"
            )
            // Every queued caller gets the same outcome. Clearing the list afterwards lets the
            // next ensureConnected call start a fresh connection.
            synchronized(pendingConnectionCallbacks) {
                for (callback in pendingConnectionCallbacks) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        callback.onSuccess(Unit)
                    } else {
                        callback.onError(
                            billingResult.responseCode.toString(),
                            responseCodeToString(
                                billingResult.responseCode
                            ),
                            null
                        )
                    }
                }
                pendingConnectionCallbacks.clear()
            }
        }

        /**
         * Only logs; pending callbacks are not touched here.
         */
        override fun onBillingServiceDisconnected() {
            LogUtil.error("IapHelper", "[onBillingServiceDisconnected]")
        }
    }


    /**
     * Treats any error as "no purchases" and a success as true only when at least one purchase is
     * returned.
     */
    private class PurchaseCheckListener(
        private val block: (Boolean) -> Unit,
    ) : Callback2<List<Purchase>> {
        override fun onError(code: String?, message: String?, e: Throwable?) {
            block.invoke(false)
        }

        override fun onSuccess(response: List<Purchase>) {
            block(response.isNotEmpty())
        }
    }

}
