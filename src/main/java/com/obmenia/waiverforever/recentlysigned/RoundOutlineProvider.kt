/*
 * Gives a view a rounded-rectangle outline that covers its full bounds.
 */
package com.obmenia.waiverforever.recentlysigned

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import dimen.dpToPx

internal class RoundOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // The radius comes from dpToPx(2) and is read again on every outline request.
        val radius = view.resources.dpToPx(2)
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
