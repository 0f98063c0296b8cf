package app.template;

import android.webkit.WebView;

/**
 * Shows an HTML text in a web view.
 */
public final class WebViewHelper {
    private WebViewHelper() {
    }

    public static void loadHtml(WebView webView, String html) {
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }
}
