/*
 * Helpers for building styled text. linkify parses HTML and swaps each URLSpan for a
 * ClickableUrlSpan over the same range. The other helpers copy a CharSequence into a
 * SpannableStringBuilder and add color or other spans over a given range or the first occurrence
 * of a target. setSpanSafe skips any span whose start is negative.
 */
package app.ui

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import androidx.annotation.ColorInt

object HtmlLinkifier {
    @JvmField val instance = this
    @JvmStatic
    @JvmOverloads
    fun linkify(html: String?, handler: ClickableUrlSpan.LinkHandler? = null):
            CharSequence? {
        // Null or empty input is returned as is.
        if (TextUtils.isEmpty(html)) return html

        val spanned = Html.fromHtml(html)
        val spannable = SpannableStringBuilder(spanned)
        val spans = spannable.getSpans<URLSpan>(0, spanned.length, URLSpan::class.java)

        for (span in spans) {
            linkifySpan(spannable, span, handler)
        }

        return spannable
    }

    private fun linkifySpan(
        spannable: SpannableStringBuilder,
        span: URLSpan,
        handler: ClickableUrlSpan.LinkHandler?
    ) {
        // The range and flags must be read before removeSpan, because they are lost once the span
        // is removed.
        val start = spannable.getSpanStart(span)
        val end = spannable.getSpanEnd(span)
        val flags = spannable.getSpanFlags(span)
        spannable.removeSpan(span)

        setSpanSafe(spannable, ClickableUrlSpan(span.url, handler), start, end, flags)
    }

    /**
     * Returns a new builder, so the input text keeps no spans from this call.
     */
    fun applyColorSpan(text: CharSequence, @ColorInt color: Int, start: Int, end: Int):
            CharSequence = SpannableStringBuilder(text).apply {
        setSpanSafe(spannable = this, span = ForegroundColorSpan(color),
                start = start, end = end, flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Only the first occurrence is colored. For "Hello world" with target "world", the range is 6
     * to 11. A missing target gives a start of -1, and an uncolored copy is returned.
     */
    fun colorText(text: CharSequence, @ColorInt color: Int, target: CharSequence): CharSequence {
        val start = text.indexOf(target.toString())
        val end = start + target.length

        return applyColorSpan(text, color, start, end)
    }

    /**
     * When the target is missing, the original text object is returned rather than a copy.
     */
    fun applySpans(text: CharSequence, target: CharSequence, vararg spans: Any): CharSequence {
        val start = text.indexOf(target.toString())
        val end = start + target.length

        if (start < 0) return text

        return SpannableStringBuilder(text).apply {
            for (span in spans) {
                setSpanSafe(spannable = this, span = span,
                        start = start, end = end, flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private fun setSpanSafe(spannable: SpannableStringBuilder, span: Any, start: Int, end: Int,
                            flag: Int) {
        if (start < 0) {
            return
        }

        spannable.setSpan(span, start, end, flag)
    }
}
