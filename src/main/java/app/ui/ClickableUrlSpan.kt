/*
 * A text span whose click goes to a LinkHandler when the URL scheme is allowed, and otherwise to
 * the standard URLSpan. The handler's color tints the link, with white as the default.
 */
package app.ui

import android.graphics.Color
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

class ClickableUrlSpan(private val url: String, linkHandler: LinkHandler?) : ClickableSpan() {

    companion object HandlerHolder {
        private var handler: LinkHandler? = null

        /**
         * A span reads this shared handler only when it is constructed, so changing it later does
         * not affect existing spans.
         */
        fun setHandler(h: LinkHandler?) {
            handler = h
        }
    }

    /** A span made without a handler uses the one set for all spans. */
    private val linkHandler = linkHandler ?: handler

    override fun onClick(widget: View) {
        val uri = Uri.parse(url)

        // A missing handler, a null scheme list or an unlisted scheme all fall through to the
        // URLSpan behavior.
        if (linkHandler?.getAllowedSchemes()?.contains(uri.scheme) == true) {
            linkHandler.openLink(url)
        } else {
            URLSpan(url).onClick(widget)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = linkHandler?.getColor() ?: Color.WHITE
    }

    interface LinkHandler {
        fun getAllowedSchemes(): List<String>?

        fun getColor(): Int

        fun openLink(url: String)
    }
}
