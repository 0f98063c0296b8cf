package app.web

import android.webkit.WebView
import android.webkit.WebViewClient
import com.obmenia.waiverforever.utils.ActivityStack
import com.obmenia.waiverforever.widget.web.WebActivity

// Opens every requested link in a new WebActivity instead of loading it in place.
class UrlInterceptClient: WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val currentActivity = ActivityStack.instance.topActivity
        WebActivity.startWithUrl(currentActivity, url)
        // Returning true stops this WebView from loading the URL itself; the new WebActivity opens
        // it instead.
        return true
    }
}
