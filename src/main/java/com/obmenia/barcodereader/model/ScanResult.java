/*
 * A serializable scan outcome built from either a vision Barcode or a ZXing IntentResult. success
 * is true only when the raw content is non-empty. A null input gives the default object: success
 * false, type 0 and rawData null.
 */
package com.obmenia.barcodereader.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.integration.android.IntentResult;

import java.io.Serializable;

/**
 * Scan result.
 */
public class ScanResult implements Serializable {

    // type
    public static final int TYPE_PDF417 = 2048;
    public static final int TYPE_TEXT = 7;

    public boolean success;
    public int type;
    public String rawData;

    @NonNull
    public static ScanResult newInstance(@Nullable Barcode barcode) {
        ScanResult result = new ScanResult();
        if (barcode == null) {
            return result;
        }

        result.success = !TextUtils.isEmpty(barcode.rawValue);
        // The vision path keeps the barcode's own format code unchanged.
        result.type = barcode.format;
        result.rawData = barcode.rawValue;
        return result;
    }

    @NonNull
    public static ScanResult newInstance(@Nullable IntentResult intentResult) {
        ScanResult result = new ScanResult();

        if (intentResult == null) {
            return result;
        }

        result.success = !TextUtils.isEmpty(intentResult.getContents());

        String formatName = intentResult.getFormatName();
        // ZXing format names map to only two types: PDF_417, compared without regard to case,
        // becomes TYPE_PDF417, and any other name, including null, becomes TYPE_TEXT.
        if (BarcodeFormat.PDF_417.name().equalsIgnoreCase(formatName)) {
            result.type = TYPE_PDF417;

        } else {
            result.type = TYPE_TEXT;

        }

        result.rawData = intentResult.getContents();
        return result;
    }

}
