package skin

import android.util.AttributeSet
import android.widget.ImageView
import theme.ColorOverrides

/**
 * Skins an image widget once, from its XML: a tint given as a color resource takes the theme's
 * override for that resource, if the theme has one.
 */
class ImageSkinHelper {
    fun applySkin(view: ImageView, attrs: AttributeSet?) {
        val colorRes = attrs?.getAttributeResourceValue(ANDROID_NS, "tint", 0) ?: 0
        if (colorRes != 0) {
            ColorOverrides.getColor(colorRes)?.let { view.setColorFilter(it) }
        }
    }
}
