/*
 * Reads the first signing certificate of the running package through PackageManager and turns it
 * into text: a Base64 SHA digest, an uppercase colon-separated SHA-1 fingerprint, or modulus text
 * cut from the certificate public key's toString. Failures are printed; the digest methods then
 * return null and the modulus method an empty string.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppSignatureUtils {

    /**
     * 获取签名sha为base64的字符串
     */
    @Nullable
    public static String getSignatureSha(@NonNull Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures;
            // An empty signature array skips straight to the null return.
            if (signatures.length > 0) {
                Signature sig = signatures[0];
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(sig.toByteArray());
                // Base64.DEFAULT appends a line break, so the returned string ends with a newline.
                return Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * 获取签名sha1为:的字符串
     */
    @Nullable
    public static String getSignatureSha1Colon(@NonNull Context context) {
        String appCertSHA1fp = null;
        try {
            byte[] cert = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures[0]
                    .toByteArray();
            byte[] sha1encoded = MessageDigest.getInstance("SHA1").digest(cert);

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < sha1encoded.length; i++) {
                // Masking with 0xFF maps a negative byte into 0..255, so -1 gives "FF" while 10
                // gives "A", which the check below pads to "0A".
                String app_signature_fingerprint = Integer.toHexString(sha1encoded[i] & 0xFF).toUpperCase(Locale.US);
                if (app_signature_fingerprint.length() == 1) {
                    builder.append("0");
                }
                builder.append(app_signature_fingerprint).append(":");
            }
            String result = builder.toString();
            // Drops the trailing colon, so a 20-byte SHA-1 digest becomes 20 hex pairs joined by
            // 19 colons.
            appCertSHA1fp = result.substring(0, result.length() - 1);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return appCertSHA1fp;
    }

    public static String getPublicKeyModulus(Context context) {
        // Starts empty so that a failure anywhere below returns "" rather than null.
        String key = "";
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures;
            // 拿到签名的byte[]
            byte[] cert = signatures[0].toByteArray();

            key = extractModulus(cert);

            key = key.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * 解析出公钥中的模对象
     *
     */
    private static String extractModulus(byte[] cert) {

        String pbKey = "";
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream inputStream = new ByteArrayInputStream(cert);
            X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            // 公钥
            PublicKey publicKey = x509Certificate.getPublicKey();
            // Whitespace and commas are stripped and the text lowercased, so the labels can be
            // found below no matter how the key's toString spaces or cases them.
            String keyText = removeWhitespace(publicKey.toString()).replace(",", "").toLowerCase();
            String str;

            int start = keyText.indexOf("modulus");
            int end = keyText.indexOf("publicexponent");
            // The cut starts 8 characters after the start of "modulus" and ends at
            // "publicexponent"; if "publicexponent" is absent, end is -1, substring throws, and
            // the catch leaves the result empty.
            str = keyText.substring(start + 8, end);

            pbKey = str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pbKey;
    }

    private static String removeWhitespace(String in) {
        // The \s* alternative already covers tabs, returns and newlines and also matches empty
        // runs, which replaceAll turns into nothing, so every whitespace character is removed.
        Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
        Matcher matcher = pattern.matcher(in);
        String out = matcher.replaceAll("");
        return out;
    }
}
