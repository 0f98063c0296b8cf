package skin

import android.util.AttributeSet
import android.widget.TextView
import theme.ColorOverrides

/**
 * Skins a text widget once, from its XML: a text color given as a color resource takes the theme's
 * override for that resource, if the theme has one.
 */
class TextSkinHelper {
    fun applySkin(view: TextView, attrs: AttributeSet?) {
        val colorRes = attrs?.getAttributeResourceValue(ANDROID_NS, "textColor", 0) ?: 0
        if (colorRes != 0) {
            ColorOverrides.getColor(colorRes)?.let { view.setTextColor(it) }
        }
    }
}

internal const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
