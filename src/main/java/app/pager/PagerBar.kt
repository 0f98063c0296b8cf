/*
 * Bottom navigation bar for a paged flow. It inflates a layout with previous, next and submit
 * controls plus a page counter, colors them from one primary color, and forwards each tap to a
 * single PageNavigationListener. The host sets the listener with setDelegate and calls
 * updatePageState whenever the page or the page count changes. It also calls refreshSubmitLabel to
 * pull the submit text from the current settings.
 */
package app.pager

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obmenia.waiverforever.R
import settings.SettingsHolder
import theme.ColorOverrides
import ui.ScrollUtil
import app.ui.DensityUtils
import java.util.Locale

class PagerBar(context: Context?) : LinearLayout(context) {

    private val prevButton: View
    private val nextButton: View
    private val submitButton: TextView
    private val pageIndicator: TextView
    /**
     * Null until setDelegate is called, so taps before then are dropped.
     */
    private var listener: PageNavigationListener? = null

    interface PageNavigationListener {
        fun onPrevClicked()
        fun onNextClicked()
        fun onSubmitClicked()
    }

    init {
        inflate(context, R.layout.view_pager_bar, this)

        prevButton = findViewById(R.id.btn_pre)
        nextButton = findViewById(R.id.btn_next)
        submitButton = findViewById(R.id.btn_submit)
        pageIndicator = findViewById(R.id.tv_page_indicator)

        prevButton.setOnClickListener { handlePrevClick(it) }

        // A themed override wins over the bundled color resource.
        val color = ColorOverrides.getColor(R.color.colorPrimary) ?: resources.getColor(R.color.colorPrimary)
        // Previous gets setStrokeBackground with 1dp and 2dp values, while next and submit get
        // setSolidBackground with 2dp, all in the same color.
        ScrollUtil.setStrokeBackground(prevButton, color, 0,
            DensityUtils.dpToPx(resources, 1).toInt(),
            DensityUtils.dpToPx(resources, 2).toInt()
        )

        nextButton.setOnClickListener { handleNextClick(it) }
        ScrollUtil.setSolidBackground(nextButton, color, DensityUtils.dpToPx(resources, 2).toInt())

        submitButton.setOnClickListener { handleSubmitClick(it) }
        ScrollUtil.setSolidBackground(submitButton, color, DensityUtils.dpToPx(resources, 2).toInt())
    }

    /**
     * selectedPage is zero-based. On page 0 of 3 only next shows and the counter reads "1 / 3",
     * and on the last page submit replaces next. With one page, previous and next hide, submit
     * shows and the counter hides. Locale.ENGLISH keeps the digits ASCII on any device locale.
     */
    fun updatePageState(selectedPage: Int, pageCount: Int) {
        prevButton.visibility = if (selectedPage > 0) VISIBLE else GONE
        nextButton.visibility = if (selectedPage < pageCount - 1) VISIBLE else GONE
        submitButton.visibility = if (selectedPage == pageCount - 1) VISIBLE else GONE
        pageIndicator.visibility = if (pageCount > 1) VISIBLE else GONE
        pageIndicator.text = String.format(Locale.ENGLISH, "%d / %d", selectedPage + 1, pageCount)
    }

    private fun handlePrevClick(view: View) {
        listener?.onPrevClicked()
    }

    private fun handleNextClick(view: View) {
        listener?.onNextClicked()
    }

    private fun handleSubmitClick(view: View) {
        listener?.onSubmitClicked()
    }

    /**
     * The submit label is never set during construction, so call this once settings are available
     * and again after they change.
     */
    fun refreshSubmitLabel() {
        submitButton.text = SettingsHolder.current().submitText
    }

    fun setDelegate(l: PageNavigationListener?) {
        listener = l
    }
}
