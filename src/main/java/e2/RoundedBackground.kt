package e2

import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * Gives the view a background filled with [fillColor], with a [strokeWidth] px border of
 * [strokeColor] and corners of [radius] px.
 */
fun View.setRoundedBackground(strokeColor: Int, fillColor: Int, strokeWidth: Int, radius: Int) {
    background = GradientDrawable().apply {
        setColor(fillColor)
        setStroke(strokeWidth, strokeColor)
        cornerRadius = radius.toFloat()
    }
}
