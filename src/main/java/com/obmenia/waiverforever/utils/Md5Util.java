/*
 * Hashes a string's default-charset bytes with MD5 into 32 lowercase hex digits.
 */
package com.obmenia.waiverforever.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String source) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(source.getBytes());
            byte[] digest = messageDigest.digest();
            int len = digest.length;
            // Two hex characters per byte, high nibble first, so the capacity len << 1 is exactly
            // 32 for MD5's 16 bytes.
            StringBuilder builder = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                builder.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
                builder.append(Character.forDigit(digest[i] & 0x0f, 16));
            }
            return builder.toString();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when MD5 is unavailable; the input is then returned unhashed.
        return source;
    }

}
