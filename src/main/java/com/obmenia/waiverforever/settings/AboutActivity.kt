/*
 * Shows the About page as a web screen: startAbout builds the page URL from the major version and
 * starts this activity with "title" and "url" extras. When the screen is created, it puts a fixed
 * version label into tv_version. It shows the registration view only when the current session is
 * registered.
 */
package com.obmenia.waiverforever.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import user.CurrentUser
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.widget.web.WebActivity

/**
 * AboutActivity 关于
 * 
 */
class AboutActivity : WebActivity() {

    override val layoutId: Int
        get() = R.layout.activity_about

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val versionView = findViewById<TextView>(R.id.tv_version)
        val regView = findViewById<View>(R.id.tv_registration)
        val isRegistered = CurrentUser.session().isRegistered
        // GONE rather than INVISIBLE, so an unregistered session leaves no empty space where the
        // registration view would be.
        regView.visibility = if (isRegistered) View.VISIBLE else View.GONE
        versionView.text = this.versionName
    }

    private val versionName: String
        get() = "v3.56.4_3ea7b25a"

    companion object {
        /**
         * @param context Context
         */
        fun startAbout(context: Context) {
            val version = "3.56.4"
            // Keeps only the text before the first dot, so "3.56.4" gives "3" and the URL is
            // formatted with "3.0".
            val short = version.substring(0, version.indexOf("."))
            val url = context.getString(R.string.about_page_url, "$short.0")
            val intent = Intent(context, AboutActivity::class.java)
            intent.putExtra("title", context.getString(R.string.about))
            intent.putExtra("url", url)
            // NEW_TASK lets a context that is not an activity, such as the application, start this
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
