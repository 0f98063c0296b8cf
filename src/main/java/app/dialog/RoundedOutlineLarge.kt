/*
 * Clips a view to its full bounds with 6dp rounded corners, converted to pixels for the device
 * density; this applies only when clipToOutline is set on the view.
 */
package app.dialog

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import app.ui.DensityUtils

internal class RoundedOutlineLarge : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        val resources = view.resources
        val radius = DensityUtils.dpToPx(resources, 6)
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
