/*
 * Holds an Amazon store item that is built from a JSON map through Gson and shown in billing lists
 * through ListItem. The JSON fields are filled at creation. setAmazonProduct later attaches the
 * store's product and replaces priceForDisplay with the store's price string. Other code sets the
 * receipt, and getReceipt returns it.
 */
package com.obmenia.iap.amazon;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.Receipt;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import json.JsonData;

import billing.ListItem;

@Keep
public class Product implements ListItem {

    /**
     * The JSON key is "google_id" even in this Amazon class, so both store models read the same
     * source map.
     */
    @SerializedName("google_id")
    public String id;
    public String name;
    public String description;
    public double price;
    public String priceForDisplay;

    public Receipt receipt;

    private com.amazon.device.iap.model.Product mAmazonProduct;

    public void setAmazonProduct(com.amazon.device.iap.model.Product product) {
        mAmazonProduct = product;
        // Overwrites any priceForDisplay that came from JSON; product must be non-null, since
        // getPrice is called on it.
        priceForDisplay = product.getPrice();
    }

    public static Product newInstance(Map<String, Object> json) throws Exception {
        JsonData jsonData = new JsonData(json);
        // The map is turned into JSON text by JsonData and then parsed; Gson ignores unknown keys
        // and leaves missing fields null or 0.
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
        return receipt;
    }
}
