/*
 * Sizes a plain View to the height of the system status bar, so layouts can reserve that space.
 */
package com.obmenia.waiverforever.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.obmenia.waiverforever.R

/**
 * '占位符'
 */
class StatusBarPlaceHolderView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?
) : View(context, attributeSet) {

    private fun applyHeight(height: Int) {
        val layoutParams: ViewGroup.LayoutParams = layoutParams
        layoutParams.height = height
        setLayoutParams(layoutParams)
        requestLayout()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // An identifier of 0 means the platform dimen was not found, so the app's own
        // status_bar_height dimen is used instead.
        val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusHeight = if (identifier > 0) {
            resources.getDimensionPixelSize(identifier)
        } else resources.getDimensionPixelSize(R.dimen.status_bar_height)

        // Defers the resize until after inflation completes, when the parent has assigned the
        // layoutParams that applyHeight reads and changes.
        post {
            applyHeight(statusHeight)
        }
    }
}
