package com.obmenia.barcodereader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Encodes text as a square QR code of the given side in pixels; BitmapUtil.process draws it.
 */
public final class QrCodeEncoder {
    public static BitMatrix encode(String contents, int size) throws WriterException {
        return new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size);
    }
}
