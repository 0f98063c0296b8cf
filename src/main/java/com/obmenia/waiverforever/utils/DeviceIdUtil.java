/*
 * Provides a persistent device id and an MD5 hex helper. getDeviceId first reads the id saved in
 * the default shared preferences under device_identifier. Only when that is empty does it hash the
 * wlan0 MAC address, or a random UUID when the address is unusable. It then saves the result, so
 * later calls return the same value. md5Hex hashes any string to lowercase hex and does not touch
 * the stored id.
 */
package com.obmenia.waiverforever.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.ui.AppContext;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdUtil {

    public static String getDeviceId() {
        String deviceId = loadStoredDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        String generatedId = null;
        try {
            String macAddress = MacAddressUtil.getMacAddress("wlan0");
            // An empty address or either of the two listed constant addresses is replaced by a
            // random uppercase UUID, so that id persists only through the stored copy.
            if (TextUtils.isEmpty(macAddress) || "00:00:00:00:00:00".equals(macAddress) || "02:00:00:00:00:00".equalsIgnoreCase(macAddress)) {
                macAddress = UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH);
            } else {
                macAddress = macAddress.toUpperCase(Locale.ENGLISH);
            }

            // Create an instance of the cryptographic hash MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            // Clear any existing input to the digest engine
            digest.reset();

            // Pass the unhashed data to the digest engine
            digest.update(macAddress.getBytes());

            // Convert the raw data to a hashed array of bytes
            byte[] hexBytes = digest.digest();

            int len = hexBytes.length;
            // Each digest byte becomes two lowercase hex digits, high nibble first; e.g. byte 0xAB
            // gives 'a' then 'b', so the 16-byte MD5 yields 32 characters.
            StringBuilder builder = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                builder.append(Character.forDigit((hexBytes[i] & 0xf0) >> 4, 16));
                builder.append(Character.forDigit(hexBytes[i] & 0x0f, 16));
            }

            generatedId = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // If MD5 is unavailable, null is stored and returned, and the next call generates an id
        // again.
        storeDeviceId(generatedId);

        return generatedId;
    }

    @Nullable
    public static String md5Hex(@Nullable String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }

        MessageDigest messageDigest;
        // 结果字符串
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(source.getBytes());
            // byte数组转换为16进制字符串
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                int v = byteArray[i];
                // Bytes are signed; adding 256 maps e.g. -1 to 255, and values under 16 get a
                // leading zero, so 5 becomes "05".
                if (v < 0) {
                    v += 256;
                }
                if (v < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(v));
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    private static String loadStoredDeviceId() {
        SharedPrefsUtils.PrefsEditor prefs = SharedPrefsUtils.getPrefs(AppContext.getApplication());
        return prefs.getString("device_identifier", null);
    }

    private static void storeDeviceId(@Nullable String deviceId) {
        SharedPrefsUtils.getPrefs(AppContext.getApplication()).putString("device_identifier", deviceId);
    }
}
