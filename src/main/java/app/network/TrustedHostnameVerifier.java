/*
 * Leaves every hostname check to OkHttp's OkHostnameVerifier, which matches the host against the
 * names in the server certificate.
 */
package app.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

public class TrustedHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Verify by okHttp
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
