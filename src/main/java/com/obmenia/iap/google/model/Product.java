/*
 * Holds a Google Play item that is built from a JSON map through Gson and shown in billing lists
 * through ListItem. The SkuDetails and Purchase references are assigned by other code after
 * creation. priceForDisplay comes only from JSON here, and getReceipt returns the Purchase.
 */
package com.obmenia.iap.google.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import json.JsonData;

import billing.ListItem;

@Keep
public class Product implements ListItem {

    /**
     * Reads the same "google_id" key as the Amazon model, so one product map can build either
     * class.
     */
    @SerializedName("google_id")
    public String id;

    public String name;

    public String description;

    public double price;

    public String priceForDisplay;

    public SkuDetails skuDetails;

    public Purchase purchase;

    public static Product newInstance(Map<String, Object> json) throws Exception {
        JsonData jsonData = new JsonData(json);
        // Goes through JsonData text and Gson, so keys with no matching field are dropped and
        // missing fields stay null or 0.
        return new Gson().fromJson(jsonData.toString(), Product.class);
    }

    @NonNull
    @Override
    public String getDescription() {
        return description;
    }

    @NonNull
    @Override
    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String getPriceForDisplay() {
        return priceForDisplay;
    }

    @Nullable
    @Override
    public Object getReceipt() {
        // The receipt is the Purchase object, which stays null until a purchase is assigned.
        return purchase;
    }
}
