/*
 * A WebView that installs a shared WebViewClient during construction. Views built before
 * setDefaultClient keep their client, and a null default leaves webViewClient untouched.
 */
package com.obmenia.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

class AppWebView(
    context: Context,
    attrs: AttributeSet?
) : WebView(context, attrs) {
    init {
        defaultClient?.let {
            webViewClient = it
        }
    }

    companion object {
        // Applied to every AppWebView created afterwards.
        private var defaultClient: WebViewClient? = null

        fun setDefaultClient(client: WebViewClient?) {
            defaultClient = client
        }
    }
}
