/*
 * Opens a page in a WebView with JavaScript on. The title and URL come from the launching intent's
 * extras. The companion functions build that intent and hand it to ActivityLauncher. Subclasses
 * change only the layout, which onCreate inflates before it looks up the WebView.
 */
package com.obmenia.waiverforever.widget.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.app.BaseActivity
import com.obmenia.waiverforever.utils.ActivityLauncher

/**
 * Shows a web page (extra "url") under a navigation bar titled with extra "title". Subclasses
 * give their own layout, which must hold R.id.web_view.
 */
open class WebActivity : BaseActivity() {

    /**
     * It is read once, by setContentView in onCreate, so a subclass override must already return
     * its value at that point.
     */
    protected open val layoutId: Int
        get() = R.layout.activity_web

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // A missing title extra gives an empty title rather than null.
        title = intent.getStringExtra("title") ?: ""
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // Without a url extra nothing is loaded and the WebView stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, title: String?, url: String?) {
            // A null context returns quietly, with no activity started.
            context ?: return
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            ActivityLauncher.startActivity(context, intent)
        }

        @JvmStatic
        fun startWithUrl(context: Context?, url: String?) {
            // A null title reaches onCreate as a missing extra, so the screen title is empty.
            start(context, null, url)
        }
    }
}
