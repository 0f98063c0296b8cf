package theme

import androidx.annotation.ColorRes

/**
 * The colours the current template's theme sets in place of colour resources, by resource id.
 */
object ColorOverrides {
    private val colors = HashMap<Int, Int>()

    /** The theme's colour for this resource, or null when the resource's own colour applies. */
    fun getColor(@ColorRes id: Int): Int? = colors[id]

    fun put(@ColorRes id: Int, color: Int?) {
        if (color == null) colors.remove(id) else colors[id] = color
    }

    fun clear() {
        colors.clear()
    }
}
